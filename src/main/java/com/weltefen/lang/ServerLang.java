/*
 * Resolves server-side message text per player. A player may choose "fr" or "en", which selects a
 * JSON table bundled under /assets/weltefen/lang/, and the text, pattern, chat and line methods
 * look keys up there. Tables load lazily on first use and stay cached afterwards. When a player
 * has no choice or the table lacks a key, text falls back to the key-based component from
 * class_2561.method_43469. In the same cases pattern falls back to the fr_fr table and then to the
 * raw key.
 */
package com.weltefen.lang;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltefen.WELTEFENMod;
import com.weltefen.util.ChatStyle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public final class ServerLang {
    /**
     * Holds each player's chosen mode in lowercase. No entry means the player made no server-side
     * choice.
     */
    private static final Map<UUID, String> PREFS = new ConcurrentHashMap<>();
    /**
     * Is read and filled only inside the synchronized table method, which guards this plain
     * HashMap.
     */
    private static final Map<String, Map<String, String>> TABLES = new HashMap<>();

    private ServerLang() {}

    private static String fileOf(String mode) {
        if (mode == null) {
            return null;
        }
        return switch (mode.toLowerCase(Locale.ROOT)) {
            case "fr" -> "fr_fr";
            case "en" -> "en_gb";
            default -> null;
        };
    }

    /**
     * A null or unrecognised mode clears the preference instead of storing it. Because set is the
     * only writer, PREFS holds only "fr" or "en".
     */
    public static void set(UUID player, String mode) {
        if (fileOf(mode) == null) {
            PREFS.remove(player);
        } else {
            PREFS.put(player, mode.toLowerCase(Locale.ROOT));
        }
    }

    public static void forget(UUID player) {
        PREFS.remove(player);
    }

    public static class_5250 text(class_3222 player, String key, Object... args) {
        String file = player == null ? null : fileOf(PREFS.get(player.method_5667()));
        if (file == null) {
            return class_2561.method_43469(key, args);
        }
        String pattern = table(file).get(key);
        if (pattern == null) {
            return class_2561.method_43469(key, args);
        }
        if (args.length == 0) {
            return class_2561.method_43470(pattern);
        }
        // Component arguments are reduced to their plain string so String.format can insert them;
        // other arguments pass through unchanged.
        Object[] flat = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            flat[i] = args[i] instanceof class_2561 c ? c.getString() : args[i];
        }
        // String.format throws when the pattern's placeholders don't fit the arguments. The catch
        // then returns the key-based component built with the original arguments.
        try {
            return class_2561.method_43470(String.format(Locale.ROOT, pattern, flat));
        } catch (Exception e) {
            return class_2561.method_43469(key, args);
        }
    }

    public static class_5250 text(class_2168 src, String key, Object... args) {
        class_3222 p = src == null ? null : src.method_44023();
        return text(p, key, args);
    }

    public static String pattern(class_3222 player, String key) {
        String file = player == null ? null : fileOf(PREFS.get(player.method_5667()));
        String s = file == null ? null : table(file).get(key);
        if (s == null) {
            // Keys missing from the chosen table, and any key for a player with no choice, come
            // from fr_fr. If fr_fr lacks the key too, the key itself is returned, so the result is
            // never null.
            s = table("fr_fr").get(key);
        }
        return s == null ? key : s;
    }

    public static class_5250 chat(class_3222 player, String key, Object... args) {
        return ChatStyle.info(pattern(player, key), args);
    }

    public static class_5250 chat(class_2168 src, String key, Object... args) {
        return chat(src == null ? null : src.method_44023(), key, args);
    }

    public static class_5250 line(class_2168 src, String key, Object... args) {
        return ChatStyle.body(pattern(src == null ? null : src.method_44023(), key), args);
    }

    /**
     * The map is cached even when the resource is missing or unreadable. A failed file is
     * therefore tried only once, and afterwards it yields an empty table so the callers' fallbacks
     * apply.
     */
    private static synchronized Map<String, String> table(String file) {
        Map<String, String> cached = TABLES.get(file);
        if (cached != null) {
            return cached;
        }
        Map<String, String> map = new HashMap<>();
        try (InputStream in =
                ServerLang.class.getResourceAsStream("/assets/weltefen/lang/" + file + ".json")) {
            if (in != null) {
                JsonObject o = JsonParser.parseReader(
                                new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                for (String k : o.keySet()) {
                    map.put(k, o.get(k).getAsString());
                }
                WELTEFENMod.LOGGER.info(
                        "[WELTEFEN] Table de langue serveur chargee : {} ({} cles).", file,
                        map.size());
            } else {
                WELTEFENMod.LOGGER.warn("[WELTEFEN] Table de langue serveur introuvable : {}", file);
            }
        } catch (Exception e) {
            WELTEFENMod.LOGGER.error("[WELTEFEN] Table de langue serveur illisible : {}", file, e);
        }
        TABLES.put(file, map);
        return map;
    }
}

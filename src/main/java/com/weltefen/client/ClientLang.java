package com.weltefen.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltefen.WELTEFENMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_5250;

/**
 * Resolution locale des libelles welteFen selon la langue choisie par le joueur.
 *
 * <p>En mode {@code auto}, les libelles suivent la langue du jeu. En mode fixe
 * ({@code fr}/{@code en}), ils sont lus dans la table embarquee
 * {@code assets/weltefen/lang/<fichier>.json}, avec repli sur la langue du jeu
 * pour les cles absentes. Le choix est memorise dans le dossier de config.
 */
public final class ClientLang {

    // Nom du fichier de choix dans le dossier de config.
    private static final String STORE = "weltefen-language.txt";

    /** Choix de langue (auto/fr/en). */
    public enum Mode {
        /**
         * AUTO has no table file. Code that reads Mode.file must handle AUTO before calling table.
         */
        AUTO("auto", null),
        FR("fr", "fr_fr"),
        EN("en", "en_gb");

        private final String id;
        private final String file;

        Mode(String id, String file) {
            this.id = id;
            this.file = file;
        }

        public String id() {
            return id;
        }

        /** Lit un identifiant stocke ; tout identifiant inconnu est traite comme auto. */
        public static Mode of(String s) {
            for (Mode m : values()) {
                if (m.id.equalsIgnoreCase(s)) {
                    return m;
                }
            }
            return AUTO;
        }
    }

    /**
     * Loaded lazily by mode() on the first call, then cached. setMode overwrites the value both in
     * memory and on disk.
     */
    private static Mode mode = null;

    // cache fichier -> (cle -> pattern), charge a la demande
    private static final Map<String, Map<String, String>> LOADED = new HashMap<>();

    private ClientLang() {
    }

    public static Mode mode() {
        if (mode == null) mode = read();
        return mode;
    }

    public static void setMode(Mode m) {
        mode = m;
        write(m);
    }

    private static Path storePath() {
        return FabricLoader.getInstance().getConfigDir().resolve(STORE);
    }

    /**
     * A missing or unreadable file gives AUTO, so an invalid stored choice never stops the client
     * from starting.
     */
    private static Mode read() {
        try {
            Path p = storePath();
            if (Files.isRegularFile(p)) return Mode.of(Files.readString(p).trim());
        } catch (Exception e) {
            WELTEFENMod.LOGGER.warn("[WELTEFEN] Choix de langue illisible, retour a automatique.");
        }
        return Mode.AUTO;
    }

    /**
     * A failed write is only logged, so the choice stays active for this session but may be lost
     * after a restart.
     */
    private static void write(Mode m) {
        try {
            Files.writeString(storePath(), m.id());
        } catch (Exception e) {
            WELTEFENMod.LOGGER.warn("[WELTEFEN] Choix de langue non enregistre : {}", e.getMessage());
        }
    }

    /**
     * Pattern brut (sans substitution {@code %s}) de la cle, dans la langue choisie.
     * Repli : lang.json du client.
     */
    public static String pattern(String key) {
        Mode m = mode();
        // In AUTO, or when the key is missing from the fixed table, the pattern falls back to the
        // game's active language lookup.
        String s = m == Mode.AUTO ? null : table(m.file).get(key);
        return s != null ? s : class_2477.method_10517().method_48307(key);
    }

    /** Composant texte, fige dans la langue choisie (les args sont substitues). */
    public static class_5250 text(String key, Object... args) {
        // A Component argument is flattened to its string because String.format does not
        // understand components. If the pattern does not match the arguments, the result falls
        // back to a translatable component.
        Mode m = mode();
        if (m == Mode.AUTO) return class_2561.method_43469(key, args);
        String pattern = table(m.file).get(key);
        if (pattern == null) return class_2561.method_43469(key, args);
        if (args.length == 0) return class_2561.method_43470(pattern);
        Object[] flat = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            flat[i] = args[i] instanceof class_2561 c ? c.getString() : args[i];
        }
        try {
            return class_2561.method_43470(String.format(Locale.ROOT, pattern, flat));
        } catch (Exception e) {
            return class_2561.method_43469(key, args);
        }
    }

    public static String string(String key, Object... args) {
        return text(key, args).getString();
    }

    /**
     * Not synchronised. Calls are expected on the client thread. A table that failed to load is
     * cached empty, so it is not retried until invalidate is called.
     */
    private static Map<String, String> table(String file) {
        Map<String, String> cached = LOADED.get(file);
        if (cached != null) return cached;
        Map<String, String> map = load(file);
        LOADED.put(file, map);
        return map;
    }

    private static Map<String, String> load(String file) {
        Map<String, String> map = new HashMap<>();
        class_2960 rl = new class_2960("weltefen", "lang/" + file + ".json");
        try (InputStream in = openResource(rl, file)) {
            if (in == null) {
                WELTEFENMod.LOGGER.warn("[WELTEFEN] Table de langue introuvable : {}", file);
                return map;
            }
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (String k : o.keySet()) map.put(k, o.get(k).getAsString());
            WELTEFENMod.LOGGER.info("[WELTEFEN] Table de langue chargee : {} ({} cles).", file, map.size());
        } catch (Exception e) {
            WELTEFENMod.LOGGER.error("[WELTEFEN] Table de langue illisible : {}", file, e);
        }
        return map;
    }

    /**
     * The game's resource manager is tried first, so resource packs can override the table. If it
     * is not ready or throws, the table is read from the mod jar.
     */
    private static InputStream openResource(class_2960 rl, String file) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.method_1478() != null) {
                Optional<class_3298> res = mc.method_1478().method_14486(rl);
                if (res.isPresent()) return res.get().method_14482();
            }
        } catch (Exception ignored) {
        }
        return ClientLang.class.getResourceAsStream("/assets/weltefen/lang/" + file + ".json");
    }

    /** Efface le cache des tables chargees. */
    public static void invalidate() {
        LOADED.clear();
    }
}

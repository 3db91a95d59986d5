// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186), for players only: a
// player name (or UUID) or one of the selectors @a, @p, @r, @s, resolved against the online
// players when the command reads the argument.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    static final String NO_PLAYER = "No player was found";

    private final boolean single;

    private class_2186(boolean single) {
        this.single = single;
    }

    /** player(): exactly one player. */
    public static class_2186 method_9305() {
        return new class_2186(true);
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        List<class_3222> found = ctx.getArgument(name, Selector.class).players(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException(NO_PLAYER);
        return found.get(0);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        return Selector.read(reader, single);
    }

    /** What was typed: a name / UUID, or a selector kind ('a', 'p', 'r', 's'). */
    public static final class Selector {
        private final String name;
        private final char kind;

        private Selector(String name, char kind) {
            this.name = name;
            this.kind = kind;
        }

        public boolean isSelector() {
            return kind != 0;
        }

        public String name() {
            return name;
        }

        static Selector read(StringReader reader, boolean single) throws CommandSyntaxException {
            int start = reader.getCursor();
            String token = reader.readToken();
            if (token.isEmpty()) throw reader.error("Invalid name or UUID", start);
            // A plain token is kept as a name or UUID with no length check; the game rejects a
            // non-UUID name longer than 16 characters as an invalid name or UUID.
            if (!token.startsWith("@")) return new Selector(token, (char) 0);
            reader.setCursor(start);
            if (token.length() != 2) throw reader.error("Unknown selector type '" + token + "'", start);
            char kind = token.charAt(1);
            switch (kind) {
                case 'p', 'r', 's' -> { }
                case 'a' -> {
                    if (single) {
                        throw reader.error("Only one player is allowed, but the provided selector allows more than one", start);
                    }
                }
                case 'e' -> throw reader.error(
                        "Only players may be affected by this command, but the provided selector includes entities", start);
                default -> throw reader.error("Unknown selector type '" + token + "'", start);
            }
            reader.setCursor(start + token.length());
            return new Selector(token, kind);
        }

        /** The online players this stands for, for {@code source} (empty when none). */
        public List<class_3222> players(class_2168 source) {
            List<class_3222> out = new ArrayList<>();
            if (kind == 's') {
                if (source.method_44023() != null) out.add(source.method_44023());
                return out;
            }
            MinecraftServer server = source.method_9211();
            if (server == null) return out;
            class_3324 list = server.method_3760();
            if (kind == 0) {
                class_3222 p = null;
                if (name.length() == 36 && name.indexOf('-') > 0) {
                    try {
                        p = list.method_14602(UUID.fromString(name));
                    } catch (IllegalArgumentException notUuid) {
                        p = null;
                    }
                }
                if (p == null) p = list.method_14566(name);
                if (p != null) out.add(p);
                return out;
            }
            List<class_3222> online = list.method_14571();
            if (online.isEmpty()) return out;
            switch (kind) {
                case 'a' -> out.addAll(online);
                // No positions here: the nearest player is the source itself, else the first online.
                case 'p' -> out.add(source.method_44023() != null ? source.method_44023() : online.get(0));
                default -> out.add(online.get(ThreadLocalRandom.current().nextInt(online.size())));
            }
            return out;
        }
    }
}

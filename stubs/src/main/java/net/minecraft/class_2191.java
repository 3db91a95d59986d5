// Stand-in for Minecraft's GameProfileArgumentType (intermediary class_2191): a player name or a
// selector (@a, @p, @r, @s), resolved to game profiles: online players first, then by name
// through the server's user cache (players who are offline).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_2191 implements ArgumentType<class_2186.Selector> {
    private class_2191() {}

    /** gameProfile() */
    public static class_2191 method_9329() {
        return new class_2191();
    }

    /** getProfileArgument: the matched profiles; fails when none. */
    public static Collection<GameProfile> method_9330(CommandContext<class_2168> ctx, String name)
            throws CommandSyntaxException {
        class_2186.Selector selector = ctx.getArgument(name, class_2186.Selector.class);
        class_2168 source = ctx.getSource();
        List<GameProfile> out = new ArrayList<>();
        for (class_3222 p : selector.players(source)) out.add(p.method_7334());
        if (!out.isEmpty()) return out;
        if (selector.isSelector()) throw new CommandSyntaxException(class_2186.NO_PLAYER);
        MinecraftServer server = source.method_9211();
        class_3312 cache = server == null ? null : server.method_3793();
        GameProfile offline = cache == null ? null : cache.method_14515(selector.name()).orElse(null);
        if (offline == null) throw new CommandSyntaxException("Unknown player");
        out.add(offline);
        return out;
    }

    @Override
    public class_2186.Selector parse(StringReader reader) throws CommandSyntaxException {
        return class_2186.Selector.read(reader, false);
    }
}

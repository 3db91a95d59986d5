// Stand-in for Minecraft's IdentifierArgumentType (intermediary class_2232): an id such as
// "minecraft:diamond" or "diamond" (default namespace), checked when the line is parsed.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2232 implements ArgumentType<class_2960> {
    private class_2232() {}

    /** identifier() */
    public static class_2232 method_9441() {
        return new class_2232();
    }

    /** getIdentifier */
    public static class_2960 method_9443(CommandContext<class_2168> ctx, String name) {
        return ctx.getArgument(name, class_2960.class);
    }

    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = reader.readToken();
        if (token.isEmpty()) throw reader.error("Expected ID", start);
        // namespace: [a-z0-9_.-], path: [a-z0-9_.-/]
        class_2960 id = token.matches("([a-z0-9_.\\-]+:)?[a-z0-9_.\\-/]+") ? class_2960.method_12829(token) : null;
        if (id == null) {
            reader.setCursor(start);
            throw reader.error("Invalid ID '" + token + "'", start);
        }
        return id;
    }
}

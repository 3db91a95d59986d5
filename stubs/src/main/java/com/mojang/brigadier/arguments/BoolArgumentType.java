// Stand-in for brigadier's BoolArgumentType: the words true / false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {}

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Takes the raw text up to a space; brigadier also accepts a quoted "true".
        String token = reader.readToken();
        if (token.equals("true")) return true;
        if (token.equals("false")) return false;
        reader.setCursor(start);
        if (token.isEmpty()) throw reader.error("Expected bool", start);
        throw reader.error("Invalid bool, expected true or false but found '" + token + "'", start);
    }
}

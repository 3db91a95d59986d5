// Stand-in for brigadier's StringArgumentType: a single word, a word or quoted string, or the
// rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    /** One word of letters, digits and {@code _ - . +}. */
    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    /** A word, or any text between quotes. */
    public static StringArgumentType string() {
        return new StringArgumentType(Kind.QUOTABLE);
    }

    /** Everything left on the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (kind == Kind.GREEDY) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        }
        if (kind == Kind.QUOTABLE && reader.canRead() && StringReader.isQuote(reader.peek())) {
            return reader.readQuotedString();
        }
        String word = reader.readUnquotedString();
        // An empty word fails here; brigadier's parse returns the empty string instead.
        if (word.isEmpty()) throw reader.error("Expected string", start);
        return word;
    }
}

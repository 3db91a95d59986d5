// Stand-in for brigadier's StringReader: a cursor over a command line, used by the argument types.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** An error at {@code at} in this line. */
    public CommandSyntaxException error(String message, int at) {
        return new CommandSyntaxException(message, string, at);
    }

    /** Everything up to the next space (or the end). */
    public String readToken() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    /** The longest run of characters allowed in an unquoted string (may be empty). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A string between matching quotes; a backslash escapes the quote or itself. */
    public String readQuotedString() throws CommandSyntaxException {
        int start = cursor;
        // At the end of the line this stub throws, while brigadier returns an empty string.
        if (!canRead() || !isQuote(peek())) throw error("Expected quote to start a string", start);
        char quote = read();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == '\\') {
                if (!canRead()) break;
                char next = read();
                if (next != quote && next != '\\') {
                    throw error("Invalid escape sequence '" + next + "' in quoted string", cursor - 1);
                }
                out.append(next);
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string", start);
    }

    /** A quoted string, or else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        if (canRead() && isQuote(peek())) return readQuotedString();
        return readUnquotedString();
    }
}

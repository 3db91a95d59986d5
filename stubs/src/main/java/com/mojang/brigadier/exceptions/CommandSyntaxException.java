// Stand-in for brigadier's CommandSyntaxException: a checked exception with a readable message,
// thrown for unknown/incomplete commands, bad arguments and by commands themselves.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    /** An error without a position in a command line (thrown by commands themselves). */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at {@code cursor} in the command line {@code input}. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by where in the command line it happened when that is known. */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }

    /** Up to ten characters before the error position, marked, or null without a position. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - 10);
        return (from > 0 ? "..." : "") + input.substring(from, at) + "<--[HERE]";
    }

    public int getCursor() {
        return cursor;
    }
}

// Stand-in helper for brigadier's number argument types (DoubleArgumentType, IntegerArgumentType):
// reads a number token and builds the out-of-bounds messages.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

final class Bounds {
    private Bounds() {}

    /** The token at the cursor, which must look like {@code -12}, {@code 3.5}, {@code .5}. */
    static String number(StringReader reader, String kind, boolean fraction) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The whole word counts here: 5x is invalid, while brigadier reads 5 and reports trailing
        // data.
        String token = reader.readToken();
        if (token.isEmpty()) throw reader.error("Expected " + kind, start);
        String pattern = fraction ? "-?(\\d+(\\.\\d*)?|\\.\\d+)" : "-?\\d+";
        if (!token.matches(pattern)) {
            reader.setCursor(start);
            throw reader.error("Invalid " + kind + " '" + token + "'", start);
        }
        return token;
    }

    static CommandSyntaxException tooLow(StringReader reader, int start, String kind, String min, String found) {
        reader.setCursor(start);
        return reader.error(kind + " must not be less than " + min + ", found " + found, start);
    }

    static CommandSyntaxException tooHigh(StringReader reader, int start, String kind, String max, String found) {
        reader.setCursor(start);
        return reader.error(kind + " must not be more than " + max + ", found " + found, start);
    }

    /** 100.0 as "100", 0.01 as "0.01". */
    static String show(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        return Double.toString(d);
    }
}

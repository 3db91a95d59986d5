// Stand-in for brigadier's IntegerArgumentType: a whole number checked against its bounds at
// parse time.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = Bounds.number(reader, "integer", false);
        long value;
        // A number beyond the int range gets a bounds error here; brigadier's reader fails to
        // parse it and reports an invalid integer instead.
        try {
            value = Long.parseLong(token);
        } catch (NumberFormatException e) {
            value = token.startsWith("-") ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        if (value < minimum) throw Bounds.tooLow(reader, start, "Integer", Integer.toString(minimum), token);
        if (value > maximum) throw Bounds.tooHigh(reader, start, "Integer", Integer.toString(maximum), token);
        return (int) value;
    }
}

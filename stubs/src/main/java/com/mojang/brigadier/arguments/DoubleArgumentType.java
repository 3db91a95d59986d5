// Stand-in for brigadier's DoubleArgumentType: a decimal number checked against its bounds at
// parse time.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Takes the whole token up to a space; brigadier reads only number characters, so "5x"
        // fails there with trailing data instead.
        String token = Bounds.number(reader, "double", true);
        double value = Double.parseDouble(token);
        if (value < minimum) throw Bounds.tooLow(reader, start, "Double", Bounds.show(minimum), token);
        if (value > maximum) throw Bounds.tooHigh(reader, start, "Double", Bounds.show(maximum), token);
        return value;
    }
}

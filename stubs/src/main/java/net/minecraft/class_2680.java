// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with an immutable map of property values.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    /** Property values, in the block's order (the world saves them). */
    final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** getBlock. */
    public class_2248 method_26204() { return block; }

    /** get(property); a property this block does not have is an error. */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        @SuppressWarnings("unchecked") T v = (T) values.get(property);
        return v;
    }

    /** with(property, value): a new state with that value; this state is left as it is. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        if (value.equals(values.get(property))) return this;
        // Each call builds a new object, unlike the game, where with() hands back one of the
        // block's prebuilt states. Compare states with equals, not ==.
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new class_2680(block, next);
    }

    /** getLuminance: the light level the block's settings give this state. */
    public int method_26213() { return block.luminance(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            b.append('[');
            String sep = "";
            for (Map.Entry<class_2769<?>, Comparable<?>> e : values.entrySet()) {
                b.append(sep).append(e.getKey().method_11899()).append('=').append(e.getValue());
                sep = ",";
            }
            b.append(']');
        }
        return b.toString();
    }
}

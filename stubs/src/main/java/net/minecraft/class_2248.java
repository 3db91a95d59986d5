// Stand-in for Minecraft's Block (intermediary class_2248): settings, the state definition and default state, and
// the callbacks the world calls (placed, used, state replaced, redstone power, comparator output, scheduled tick).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 extends class_4970 {
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>();
        method_9515(builder);
        // Each property starts at its first allowed value; the block may then set another default.
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : builder.properties) values.put(p, p.method_11898().iterator().next());
        defaultState = new class_2680(this, values);
    }

    /** appendProperties: the block declares its state properties here (called from the constructor). */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

    /** getDefaultState. */
    public final class_2680 method_9564() { return defaultState; }

    /** setDefaultState. */
    protected final void method_9590(class_2680 state) {
        if (state.method_26204() != this) throw new IllegalArgumentException("Default state of another block: " + state);
        defaultState = state;
    }

    /** onPlaced: after this block was placed, by a living entity or none (its block entity already exists). */
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {}

    /** onUse: a player right-clicks the block. */
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                  class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** onStateReplaced: called on the old block whenever its state at pos changes, with the new state. */
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {}

    /** emitsRedstonePower. */
    public boolean method_9506(class_2680 state) { return false; }

    /** getWeakRedstonePower, as read from the given side. */
    public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }

    /** hasComparatorOutput. */
    public boolean method_9498(class_2680 state) { return false; }

    /** getComparatorOutput. */
    public int method_9572(class_2680 state, class_1937 world, class_2338 pos) { return 0; }

    /** scheduledTick: a tick the block asked for with class_1937.method_39279 is due. */
    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {}

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        // A registered block prints as its bare id here, unlike the game, which prints Block{id}.
        return id != null ? id.toString() : "Block{unregistered}";
    }
}

// Stand-in for Minecraft's World (intermediary class_1937): game time, block states and block entities kept by
// position, scheduled block ticks, and the host hooks that place, use, break and describe a block as a player or
// a probe would. Neighbour and comparator updates are no-ops: power and comparator output are read on demand.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 {
    /** Game time in ticks; the server world (class_3218) advances it every tick. */
    protected long gameTime;

    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<ScheduledTick> ticks = new ArrayList<>();

    private record ScheduledTick(class_2338 pos, class_2248 block, long due) {}

    protected class_1937() {}

    /** getTime. */
    public long method_8510() { return gameTime; }

    /** getRegistryManager. */
    public class_5455 method_30349() { return class_5455.field_40585; }

    /** getBlockState: air where nothing was set. */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = states.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /**
     * setBlockState. The old block hears of every change (state-replaced callback, with the new state). The block
     * entity stays while the block stays (it gets the new state); a new block gets its own entity.
     * Flags are accepted and ignored. Returns false when nothing changed.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        if (state.method_26204() == class_2246.field_10124) states.remove(pos); else states.put(pos, state);

        old.method_26204().method_9536(old, this, pos, state, false);

        if (old.method_26204() == state.method_26204()) {
            class_2586 be = blockEntities.get(pos);
            if (be != null) be.method_31664(state);
        } else {
            blockEntities.remove(pos);
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 be = provider.method_10123(pos, state);
                if (be != null) {
                    be.method_31662(this);
                    blockEntities.put(pos, be);
                }
            }
        }
        return true;
    }

    /** getBlockEntity: null when the block there has none. */
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    /** updateComparators: no-op, comparators are read on demand. */
    public void method_8455(class_2338 pos, class_2248 block) {}

    /**
     * scheduleBlockTick: the block's scheduled-tick callback runs {@code delay} ticks from now if the block is still
     * there. A tick already waiting for the same block at that position is kept and this one dropped.
     */
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        class_2338 at = pos.method_10062();
        for (ScheduledTick t : ticks) if (t.pos().equals(at) && t.block() == block) return;
        ticks.add(new ScheduledTick(at, block, gameTime + delay));
    }

    // ---------------- host hooks --------------------------------------------

    /** Runs the scheduled block ticks that are due; the server world calls it once per tick. */
    public void hostTick() {
        List<ScheduledTick> due = new ArrayList<>();
        ticks.removeIf(t -> t.due() <= gameTime && due.add(t));
        for (ScheduledTick t : due) {
            class_2680 state = method_8320(t.pos());
            if (state.method_26204() == t.block()) t.block().method_9588(state, (class_3218) this, t.pos());
        }
    }

    /** The player places the payment terminal at pos, as from its item; nothing happens on an occupied spot. */
    public void hostPlace(class_3222 player, class_2338 pos) {
        if (method_8320(pos).method_26204() != class_2246.field_10124) return;
        class_2248 block = com.weltefen.terminal.WELTEFENTerminal.block();
        class_2680 state = block.method_9564();
        method_8652(pos, state, 3);
        block.method_9567(this, pos, state, player, player.method_6047());
    }

    /** The player right-clicks the block at pos with the main hand. */
    public void hostUse(class_3222 player, class_2338 pos) {
        class_2680 state = method_8320(pos);
        state.method_26204().method_9534(state, this, pos, player, class_1268.field_5808, new class_3965(pos, false));
    }

    /** The block at pos is broken: air takes its place. */
    public void hostBreak(class_2338 pos) {
        method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** The block there with its state, the strongest weak power it gives any side, its comparator output and light. */
    public String hostDescribe(class_2338 pos) {
        class_2680 state = method_8320(pos);
        class_2248 block = state.method_26204();
        int power = 0;
        if (block.method_9506(state)) {
            for (class_2350 side : class_2350.values()) power = Math.max(power, block.method_9524(state, this, pos, side));
        }
        int comparator = block.method_9498(state) ? block.method_9572(state, this, pos) : 0;
        return state + " power=" + power + " comparator=" + comparator + " light=" + state.method_26213();
    }
}

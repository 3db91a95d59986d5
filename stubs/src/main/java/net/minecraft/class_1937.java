// Stand-in for Minecraft's World (intermediary class_1937): game time, block states and block entities kept by
// position and saved to a file of the world folder, scheduled block ticks, and the host hooks that place, use, break
// and describe a block as a player or a probe would. Neighbour and comparator updates are no-ops: power and
// comparator output are read on demand.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 implements class_1922 {
    /** Game time in ticks; the server world (class_3218) advances it every tick. */
    protected long gameTime;

    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<ScheduledTick> ticks = new ArrayList<>();
    private final class_5819 random = new class_5819() {};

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
     * entity stays while the block stays; a new block gets its own entity.
     * Flags are accepted and ignored. Returns false when nothing changed.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Any position is accepted; Minecraft's setBlockState returns false outside the build
        // height.
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        if (state.method_26204() == class_2246.field_10124) states.remove(pos); else states.put(pos, state);

        // The new block's onBlockAdded callback never runs here, unlike in Minecraft.
        old.method_26204().method_9536(old, this, pos, state, false);

        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos);
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 be = provider.method_10123(pos, state);
                if (be != null) blockEntities.put(pos, be);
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
            if (state.method_26204() == t.block()) t.block().method_9588(state, (class_3218) this, t.pos(), random);
        }
    }

    /**
     * The player places the block of the block item in his hand at pos and uses one of it; nothing happens on an
     * occupied spot or with anything else in hand.
     */
    public void hostPlace(class_3222 player, class_2338 pos) {
        class_1799 held = player.method_6047();
        if (method_8320(pos).method_26204() != class_2246.field_10124 || !(held.method_7909() instanceof class_1747 item)) return;
        class_2248 block = item.method_7711();
        // Always the default state; Minecraft's block item asks the block for its placement state.
        class_2680 state = block.method_9564();
        method_8652(pos, state, 3);
        block.method_9567(this, pos, state, player, held);
        held.method_7934(1);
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

    /** Host: writes every block's state and its block entity's NBT to {@code file}. */
    public void hostSaveBlocks(Path file) {
        class_2499 list = new class_2499();
        states.forEach((pos, state) -> {
            class_2487 entry = new class_2487();
            entry.method_10569("x", pos.method_10263());
            entry.method_10569("y", pos.method_10264());
            entry.method_10569("z", pos.method_10260());
            entry.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
            class_2487 properties = new class_2487();
            state.values.forEach((property, value) -> properties.method_10582(property.method_11899(), value.toString()));
            entry.method_10566("Properties", properties);
            class_2586 be = blockEntities.get(pos);
            if (be != null) {
                class_2487 nbt = new class_2487();
                be.method_11007(nbt);
                entry.method_10566("BlockEntity", nbt);
            }
            list.add(entry);
        });
        class_2487 root = new class_2487();
        root.method_10566("blocks", list);
        root.writeFile(file);
    }

    /** Host: puts back the blocks saved by {@link #hostSaveBlocks}; each new block entity reads its saved NBT. */
    public void hostLoadBlocks(Path file) {
        if (!Files.exists(file)) return;
        class_2499 list = class_2487.readFile(file).method_10554("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            class_2338 pos = new class_2338(entry.method_10550("x"), entry.method_10550("y"), entry.method_10550("z"));
            class_2680 state = class_7923.field_41175.method_10223(class_2960.method_12829(entry.method_10558("Name"))).method_9564();
            class_2487 properties = entry.method_10562("Properties");
            for (class_2769<?> property : state.values.keySet()) {
                state = withSaved(state, property, properties.method_10558(property.method_11899()));
            }
            method_8652(pos, state, 3);
            class_2586 be = blockEntities.get(pos);
            if (be != null) be.method_11014(entry.method_10562("BlockEntity"));
        }
    }

    /** The state with the property's value whose text was saved (unchanged for a value the property lacks). */
    private static <T extends Comparable<T>> class_2680 withSaved(class_2680 state, class_2769<T> property, String saved) {
        for (T value : property.method_11898()) if (value.toString().equals(saved)) return state.method_11657(property, value);
        return state;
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

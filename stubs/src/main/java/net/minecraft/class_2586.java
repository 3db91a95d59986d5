// Stand-in for Minecraft's BlockEntity (intermediary class_2586): the data a block keeps at its position, with the
// NBT write/read hooks a subclass overrides. The world sets its world and keeps its cached state current.
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;
    private class_2680 cachedState;
    private class_1937 world;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.pos = pos.method_10062();
        this.cachedState = state;
    }

    /** getPos. */
    public class_2338 method_11016() { return pos; }

    /** getCachedState. */
    public class_2680 method_11010() { return cachedState; }

    /** setCachedState: the block's state changed, the entity stays. */
    public void method_31664(class_2680 state) { cachedState = state; }

    /** getWorld (null until the world holds the entity). */
    public class_1937 method_10997() { return world; }

    /** setWorld. */
    public void method_31662(class_1937 world) { this.world = world; }

    /** markDirty: plain, the stand-in world saves every block entity. */
    public void method_5431() {}

    /** writeNbt: a subclass adds its fields. */
    protected void method_11007(class_2487 nbt) {}

    /** readNbt: a subclass reads its fields back. */
    public void method_11014(class_2487 nbt) {}
}

// Stand-in for Minecraft's BlockEntity (intermediary class_2586): the data a block keeps at its position, with the
// NBT write/read hooks a subclass overrides (the world saves and loads them).
package net.minecraft;

public abstract class class_2586 {

    /**
     * Arguments are dropped; the game keeps them.
     */
    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {}

    /** markDirty: plain, the stand-in world saves every block entity. */
    public void method_5431() {}

    /** writeNbt: a subclass adds its fields. */
    protected void method_11007(class_2487 nbt) {}

    /** readNbt: a subclass reads its fields back. */
    public void method_11014(class_2487 nbt) {}
}

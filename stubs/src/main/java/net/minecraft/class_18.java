// Stand-in for Minecraft's PersistentState (intermediary class_18): world data with a dirty flag; the state
// manager (class_26) writes dirty states on save.
package net.minecraft;

public abstract class class_18 {

    private boolean dirty;

    /** writeNbt. */
    public abstract class_2487 method_75(class_2487 nbt);

    /** markDirty. */
    public void method_80() { dirty = true; }

    /** setDirty. */
    public void method_78(boolean dirty) { this.dirty = dirty; }

    /** isDirty. */
    public boolean method_79() { return dirty; }
}

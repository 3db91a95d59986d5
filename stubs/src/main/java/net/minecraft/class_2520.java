// Stand-in for Minecraft's NbtElement (intermediary class_2520): common supertype of the NBT compound and list.
package net.minecraft;

public interface class_2520 {

    /** Deep copy (NbtElement.copy). */
    class_2520 method_10707();
}

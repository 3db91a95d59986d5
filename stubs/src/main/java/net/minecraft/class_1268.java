// Stand-in for Minecraft's Hand (intermediary class_1268): the hand a player uses a block with.
package net.minecraft;

public enum class_1268 {
    /** MAIN_HAND. */
    field_5808
}

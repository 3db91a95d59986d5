// Stand-in for Minecraft's HitResult (intermediary class_239): what a player's look ray hit; only its type.
package net.minecraft;

public abstract class class_239 {
    /** getType. */
    public abstract class_240 method_17783();

    /** HitResult.Type. */
    public enum class_240 {
        /** MISS. */
        field_1333,
        /** BLOCK. */
        field_1332
    }
}

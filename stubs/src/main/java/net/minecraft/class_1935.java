// Stand-in for Minecraft's ItemConvertible (intermediary class_1935): what an item stack can be made of.
package net.minecraft;

/**
 * Minecraft declares asItem abstract; this default gives AIR.
 */
public interface class_1935 {

    /** The item (AIR unless overridden; an item is its own). */
    default class_1792 method_8389() { return class_1802.field_8162; }
}

// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): an opaque registry view.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {

    /** DynamicRegistryManager.Immutable */
    interface class_6890 extends class_5455 {
    }

    /** The empty view. */
    class_6890 field_40585 = new class_6890() {};
}

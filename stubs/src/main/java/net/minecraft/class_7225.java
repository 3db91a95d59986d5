// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225): only its nested WrapperLookup is named.
package net.minecraft;

public interface class_7225 {

    /** RegistryWrapper.WrapperLookup: an opaque registry view threaded through saves and loads. */
    interface class_7874 {
    }
}

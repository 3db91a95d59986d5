// Stand-in for Minecraft's Registry (intermediary class_2378): id <-> value.
package net.minecraft;

public interface class_2378<T> {

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.hostRegister(id, entry);
        return entry;
    }

    /** The id of a value (the default id on a defaulted registry, else null, when unregistered). */
    class_2960 method_10221(T value);

    /** The value of an id (the default value on a defaulted registry, else null, when unknown). */
    T method_10223(class_2960 id);

    /** Stand-in: adds an entry (what {@link #method_10230} does). */
    void hostRegister(class_2960 id, T value);
}

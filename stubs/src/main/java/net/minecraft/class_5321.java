// Stand-in for Minecraft's RegistryKey (intermediary class_5321): a registry id plus a value id, compared by value.
package net.minecraft;

public final class class_5321<T> {

    private final class_2960 registry;
    private final class_2960 value;

    /** Stand-in constructor (the game builds keys through static factories). */
    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    @Override public boolean equals(Object o) { return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value); }
    @Override public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }
}

// Stand-in for Minecraft's block-state Property<T> (intermediary class_2769): a named property with its allowed values.
package net.minecraft;

import java.util.Collection;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) { this.name = name; }

    /** getName: the key shown in a state's text form. */
    public String method_11899() { return name; }

    /** getValues: the allowed values; a fresh state takes the first one. */
    public abstract Collection<T> method_11898();

    @Override
    public String toString() { return name; }
}

// Stand-in for Minecraft's OrderedText (intermediary class_5481): styled code points handed to a visitor in order.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {

    /** Visits each code point; stops when the visitor returns false (returns false then). */
    boolean accept(class_5224 visitor);
}

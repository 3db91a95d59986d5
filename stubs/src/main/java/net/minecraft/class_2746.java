// Stand-in for Minecraft's BooleanProperty (intermediary class_2746): a block-state property holding true or false.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_2746 extends class_2769<Boolean> {
    private class_2746(String name) { super(name); }

    /** of(name). */
    public static class_2746 method_11825(String name) { return new class_2746(name); }

    /** true first, so a block that wants false by default must say so (as in the game). */
    @Override
    public Collection<Boolean> method_11898() { return List.of(true, false); }
}

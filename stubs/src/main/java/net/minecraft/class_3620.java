// Stand-in for Minecraft's MapColor (intermediary class_3620): plain, only the colour the terminal names.
package net.minecraft;

public class class_3620 {
    /** BLACK. */
    public static final class_3620 field_16009 = new class_3620();

    private class_3620() {}
}

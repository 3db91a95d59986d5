// Stand-in for Minecraft's BlockSoundGroup (intermediary class_2498): plain, only the group the terminal names.
package net.minecraft;

public class class_2498 {
    /** METAL. */
    public static final class_2498 field_11533 = new class_2498();

    private class_2498() {}
}

// Stand-in for Minecraft's Formatting (intermediary class_124): the chat colours and the italic flag the mod uses.
package net.minecraft;

public enum class_124 {
    field_1054(0xFFFF55), // YELLOW
    field_1056(null),     // ITALIC
    field_1060(0x55FF55), // GREEN
    field_1061(0xFF5555), // RED
    field_1063(0x555555), // DARK_GRAY
    field_1065(0xFFAA00), // GOLD
    field_1080(0xAAAAAA); // GRAY

    private final Integer color;

    class_124(Integer color) { this.color = color; }

    /** RGB of a colour formatting, null for the others. */
    public Integer method_532() { return color; }
}

// Stand-in for Minecraft's HoverEvent (intermediary class_2568): plain, nothing here shows hover texts.
package net.minecraft;

public class class_2568 {

    public static class class_5247<T> {
        /** SHOW_TEXT */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }

    /**
     * Action and contents are dropped; the game's event keeps both.
     */
    public <T> class_2568(class_5247<T> action, T contents) {
    }
}

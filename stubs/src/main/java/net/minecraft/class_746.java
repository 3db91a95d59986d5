// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the client's own player. Its
// inventory is the server player's, which the game keeps in sync; chat messages go to the client's output.
package net.minecraft;

public class class_746 {

    /** networkHandler. */
    public final class_634 field_3944;

    public class_746(class_634 networkHandler) {
        this.field_3944 = networkHandler;
    }

    /** getInventory. */
    public class_1661 method_31548() {
        return field_3944.hostPlayer().method_31548();
    }

    /** sendMessage(text, overlay): shown in the chat (or above the hotbar when overlay). */
    public void method_7353(class_2561 message, boolean overlay) {
        // Ignores overlay; the game shows those messages above the hotbar.
        class_310.method_1551().hostChat(message.getString());
    }
}

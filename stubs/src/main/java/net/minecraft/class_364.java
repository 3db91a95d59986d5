// Stand-in for Minecraft's Element (intermediary class_364): something on a screen that takes mouse and key
// input. Defaults ignore the input; widgets and screens override what they handle.
package net.minecraft;

public interface class_364 {

    /** mouseClicked: true when the element took the click. */
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    /** mouseReleased. */
    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged. */
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    /** mouseScrolled (three-argument form). */
    default boolean method_25401(double mouseX, double mouseY, double amount) { return false; }

    /** keyPressed, GLFW key codes. */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    /** charTyped. */
    default boolean method_25400(char chr, int modifiers) { return false; }

    /** isMouseOver. */
    default boolean method_25405(double mouseX, double mouseY) { return false; }

    /** setFocused. */
    void method_25365(boolean focused);

    /** isFocused. */
    boolean method_25370();
}

// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a rectangle with a label that can be
// active, hovered and focused; a left click inside it (when active) runs its onClick.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068, class_6379 {

    private final int x;
    private final int y;
    /** width. */
    protected int field_22758;
    /** height. */
    protected int field_22759;
    private final class_2561 message;
    /** active: clickable; an inactive widget is drawn greyed. */
    public boolean field_22763 = true;
    private boolean hovered;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX. */
    public int method_46426() { return x; }

    /** getY. */
    public int method_46427() { return y; }

    /** Host: width. */
    public int hostWidth() { return field_22758; }

    /** Host: height. */
    public int hostHeight() { return field_22759; }

    /** getMessage. */
    public class_2561 method_25369() { return message; }

    /** isSelected: hovered or focused. */
    public boolean method_25367() { return hovered || focused; }

    @Override public void method_25365(boolean focused) { this.focused = focused; }

    @Override public boolean method_25370() { return focused; }

    @Override public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && mouseX >= x && mouseY >= y
                && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** render: updates the hover state, then renderButton. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderButton. */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** mouseClicked: a left click inside an active, visible widget runs onClick. */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        // There is no visible flag and no click sound here, unlike Minecraft: only active and the
        // left button are checked.
        if (!field_22763 || button != 0) return false;
        if (mouseX < x || mouseY < y || mouseX >= x + field_22758 || mouseY >= y + field_22759) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    /** onClick. */
    public void method_25348(double mouseX, double mouseY) {
    }
}

// Stand-in for Minecraft's Screen (intermediary class_437): a titled parent element holding its widgets. It
// draws them, hands clicks to the first widget that takes one (which then gets the focus), releases and
// scrolls to the widget under the mouse, drags to the focused one, keys and typed characters to the focused
// one; Esc closes the screen. Fabric's AFTER_INIT screen event fires after each init by the client.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 implements class_364, class_4068 {

    /** title. */
    protected final class_2561 field_22785;
    /** width (scaled window width). */
    public int field_22789;
    /** height. */
    public int field_22790;
    /** client. */
    protected class_310 field_22787;
    /** textRenderer. */
    protected class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle. */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height): called by the client when the screen is shown. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25395(null);
        method_25426();
        for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
            listener.afterInit(client, this, width, height);
        }
    }

    /** init: the screen adds its widgets. */
    protected void method_25426() {
    }

    /** clearAndInit: drops the widgets and the focus, then init again. */
    protected void method_41843() {
        method_37067();
        method_25395(null);
        method_25426();
    }

    /** addDrawableChild. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** clearChildren. */
    protected void method_37067() {
        drawables.clear();
        children.clear();
    }

    /** children. */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** setFocused: the old focus loses it, the new one gains it. */
    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override public void method_25365(boolean focused) {
    }

    @Override public boolean method_25370() {
        return false;
    }

    /** render: draws the widgets. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : new ArrayList<>(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: dims what is behind the screen. */
    public void method_25420(class_332 context) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    /** tick. */
    public void method_25393() {
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** removed: the client is leaving this screen. */
    public void method_25432() {
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    /** hasShiftDown. */
    public static boolean method_25442() {
        // Reads a flag on the client instead of asking the window whether a Shift key is held, as
        // Minecraft does.
        return class_310.method_1551().hostShiftDown;
    }

    /** getTooltipFromItem: the item's name. */
    public static List<class_2561> method_25408(class_310 client, class_1799 stack) {
        // Gives only the name line, where Minecraft returns the item's full tooltip.
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        return lines;
    }

    private class_364 hovered(double mouseX, double mouseY) {
        for (class_364 child : children) {
            if (child.method_25405(mouseX, mouseY)) return child;
        }
        return null;
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        class_364 child = hovered(mouseX, mouseY);
        return child != null && child.method_25406(mouseX, mouseY, button);
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0
                && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double amount) {
        class_364 child = hovered(mouseX, mouseY);
        return child != null && child.method_25401(mouseX, mouseY, amount);
    }

    /** keyPressed: Esc (256) closes; other keys go to the focused widget. */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Esc always closes here; Minecraft first asks shouldCloseOnEsc and Tab moves the focus,
        // neither of which this stub does.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    /** charTyped: to the focused widget. */
    @Override public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}

// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): a one-line text box (32 characters at
// most) with a cursor; typing, Backspace/Delete, arrows, Home/End edit it while it has the focus, and each
// change calls the changed listener. The placeholder shows while it is empty and unfocused.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {

    private final class_327 textRenderer;
    private String text = "";
    /**
     * Fixed at 32, as this stub has no setMaxLength, unlike Minecraft's text field.
     */
    private final int maxLength = 32;
    private int cursor;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /** setText: cut to the maximum length, cursor at the end; the listener is told. */
    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = text.length();
        changed();
    }

    /** getText. */
    public String method_1882() {
        return text;
    }

    /** setChangedListener. */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** setPlaceholder. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Host: the placeholder, or null. */
    public class_2561 hostPlaceholder() {
        return placeholder;
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    private boolean editing() {
        return field_22763 && method_25370();
    }

    /** Inserts at the cursor what still fits. */
    private void write(String s) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (s.length() > room) s = s.substring(0, room);
        text = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
        changed();
    }

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!editing()) return false;
        // The game refuses the section sign, control characters and DEL.
        if (chr == '\u00a7' || chr < ' ' || chr == 127) return false;
        write(String.valueOf(chr));
        return true;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!editing()) return false;
        // Modifiers are ignored, so there is no Shift selection, Ctrl word jump or clipboard key
        // as in Minecraft.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    changed();
                }
            }
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click inside puts the cursor at the end of the text. */
    @Override public void method_25348(double mouseX, double mouseY) {
        // Minecraft puts the cursor under the click; this stub always moves it to the end.
        cursor = text.length();
    }

    /** renderButton: black box with a grey (white when focused) border, the text or the placeholder. */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1,
                method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        int ty = y + (field_22759 - 8) / 2;
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_51439(textRenderer, placeholder, x + 4, ty, 0xFF707070, true);
            return;
        }
        String shown = textRenderer.method_27523(text, field_22758 - 8);
        int end = context.method_51433(textRenderer, shown, x + 4, ty, 0xFFE0E0E0, true);
        if (method_25370() && cursor >= shown.length()) {
            context.method_25294(end, ty + 7, end + 5, ty + 8, 0xFFD0D0D0);
        }
    }
}

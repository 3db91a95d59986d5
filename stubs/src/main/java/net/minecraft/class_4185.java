// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a clickable widget whose press action runs
// on a left click, or on Enter/Space while it has the focus.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {

    /** DEFAULT_NARRATION_SUPPLIER: the narration is the label itself. */
    protected static final class_7841 field_40754 = Supplier::get;

    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress,
            class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        // The narration supplier is dropped here; Minecraft keeps it for narration.
        this.onPress = onPress;
    }

    @Override public void method_25348(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            onPress.onPress(this);
            return true;
        }
        return false;
    }

    /** renderButton: a grey box (lighter when selected, darker when inactive) with the centred label. */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int fill = !field_22763 ? 0xFF404040 : method_25367() ? 0xFF8080A0 : 0xFF6F6F6F;
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, fill);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + field_22758 / 2,
                y + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** PressAction. */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** NarrationSupplier: builds the narration from the default one. */
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }
}

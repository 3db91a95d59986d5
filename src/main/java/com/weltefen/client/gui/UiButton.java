package com.weltefen.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * A button drawn with the sprite button from {@link Ui} instead of the vanilla widget texture.
 */
public final class UiButton extends class_4185 {

    public UiButton(int x, int y, int w, int h, class_2561 label, class_4185.class_4241 onPress) {
        // The default narration supplier is passed on unchanged.
        super(x, y, w, h, label, onPress, field_40754);
    }

    /**
     * Draws the sprite background and the centred label, cut to fit the button width.
     */
    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        // A disabled button always shows the disabled sprite, even when hovered.
        Ui.button(g, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, this.method_25367(), this.field_22763);
        int col = this.field_22763 ? Ui.TEXT : Ui.TEXT_MUTED;
        Ui.labelCentered(g, class_310.method_1551().field_1772,
                Ui.fit(class_310.method_1551().field_1772, this.method_25369(), this.field_22758 - 6),
                this.method_46426() + this.field_22758 / 2, this.method_46427() + (this.field_22759 - 8) / 2, col);
    }
}

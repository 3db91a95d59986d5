/*
 * Paints a button as a two-colour fill, an outline and a label, picking each colour from f_93623_
 * and from whether m_198029_ holds. When both are true, the outline colour is blended between two
 * neons by GuiFx.pulse and drawn with a glow.
 */
package com.weltefen.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Dark glass button with neon stroke + soft outer glow on hover. */
public final class NeonButton extends Button {
    public NeonButton(int x, int y, int w, int h, Component label, OnPress onPress) {
        super(x, y, w, h, label, onPress, f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x0 = m_252754_();
        int y0 = m_252907_();
        int x1 = x0 + f_93618_;
        int y1 = y0 + f_93619_;

        // Hover styling applies only when f_93623_ is true, so a false flag keeps the resting look
        // even under the pointer.
        boolean hov = f_93623_ && m_198029_();

        // Glass fill
        int fillTop = hov ? 0xFF2E2050 : 0xFF1B1430;
        int fillBot = hov ? 0xFF1B1430 : 0xFF120D22;
        g.m_280024_(x0, y0, x1, y1, fillTop, fillBot);

        // Neon border
        if (hov) {
            int c = GuiFx.lerp(0xFFFF4FC3, 0xFF39E7FF, GuiFx.pulse(2.0));
            GuiFx.glowBorder(g, x0, y0, x1, y1, c, 0xFFC85CFF, 0.9f);
        } else {
            GuiFx.hollow(g, x0, y0, x1, y1, f_93623_ ? 0xFF6C2E9C : 0xFF3A2E52);
        }

        // Text — drawn manually so we can control colour
        int tc = !f_93623_ ? 0xFF7A6F92 : (hov ? 0xFFFFFFFF : 0xFFE6E0F0);
        // The label's y offset is (f_93619_ - 8) / 2, e.g. 6 for a height of 20, which centres an
        // 8-unit-tall line; x is the horizontal midpoint.
        g.m_280653_(net.minecraft.client.Minecraft.m_91087_().f_91062_,
                m_6035_(), x0 + f_93618_ / 2, y0 + (f_93619_ - 8) / 2, tc);
    }
}

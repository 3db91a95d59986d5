/*
 * A 20 by 20 button that draws an outline while m_198029_ is true and then either the mod's logo
 * texture or, when the resource manager cannot find that texture, the EMERALD item.
 */
package com.weltefen.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class LogoButton extends Button {
    private static final ResourceLocation LOGO = new ResourceLocation("weltefen", "textures/gui/logo.png");
    private static final ItemStack EMERALD = new ItemStack(Items.f_42616_);

    public LogoButton(int x, int y, OnPress onPress) {
        super(x, y, 20, 20, Component.m_237113_(""), onPress, f_252438_);
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The superclass render is not called here, so only the outline and the icon are drawn.
        boolean hovered = m_198029_();
        if (hovered) {
            // The box reaches one pixel past each edge, so a 20 by 20 button at (10, 20) gets a
            // box from (9, 19) to (31, 41).
            GuiFx.glowBorder(gfx, m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, 0xFFC85CFF, 0xFFC85CFF, 0.9f);
        }

        // Fall back to the emerald icon when the logo texture is missing
        boolean hasLogo = Minecraft.m_91087_().m_91098_().m_213713_(LOGO).isPresent();
        if (hasLogo) {
            // The full 16 by 16 texture is stretched to fill the 20 by 20 button.
            gfx.m_280411_(LOGO, m_252754_(), m_252907_(), 20, 20, 0.0F, 0.0F, 16, 16, 16, 16);
        } else {
            gfx.m_280480_(EMERALD, m_252754_() + 2, m_252907_() + 2);
        }
    }
}

/*
 * A 20 by 20 button with an empty label that runs the standard button rendering and then draws the
 * EMERALD item stack, inset 2 pixels from its top-left corner.
 */
package com.weltefen.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EmeraldButton extends Button {
    /**
     * One stack is shared by every instance and built once, when the class loads.
     */
    private static final ItemStack EMERALD = new ItemStack(Items.f_42616_);

    public EmeraldButton(int x, int y, OnPress onPress) {
        super(x, y, 20, 20, Component.m_237113_(""), onPress, f_252438_);
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_87963_(gfx, mouseX, mouseY, partialTick);
        gfx.m_280480_(EMERALD, m_252754_() + 2, m_252907_() + 2);
    }
}

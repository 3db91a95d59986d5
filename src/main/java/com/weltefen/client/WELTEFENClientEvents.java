/*
 * Runs on the client only: after an inventory screen finishes initialising, it adds a LogoButton
 * just above the panel, and pressing it calls ClientActions.open with 0.
 */
package com.weltefen.client;

import com.weltefen.client.gui.LogoButton;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "weltefen", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WELTEFENClientEvents {
    private WELTEFENClientEvents() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Other screen types are ignored, and the pattern binds inv so the panel's position can be
        // read.
        if (event.getScreen() instanceof InventoryScreen inv) {
            // Sits 5 px right of the panel's left edge and 22 px above its top, so a left of 100
            // and top of 50 give (105, 28).
            int x = inv.getGuiLeft() + 5;
            int y = inv.getGuiTop() - 22;
            event.addListener(new LogoButton(x, y, (b) -> ClientActions.open(0)));
        }
    }
}

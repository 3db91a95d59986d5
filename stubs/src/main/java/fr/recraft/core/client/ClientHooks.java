// Stand-in for Re:Craft Core's ClientHooks (another mod, which cannot be had here): reopenMenu() shows its
// menu screen again.
package fr.recraft.core.client;

import fr.recraft.core.client.screen.MenuScreen;

import net.minecraft.class_310;

public final class ClientHooks {

    private ClientHooks() { }

    public static void reopenMenu() {
        class_310.method_1551().method_1507(new MenuScreen());
    }
}

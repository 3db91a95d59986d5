package com.weltefen.client.gui;

import com.weltefen.WELTEFENMod;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_156;
import net.minecraft.class_310;

/**
 * Links WELTEFEN screens back to the Re:Craft Core menu. Uses reflection, so WELTEFEN declares no dependency
 * on Re:Craft Core.
 */
public final class MenuLink {

    private MenuLink() {}

    /**
     * Class names are held as strings so nothing is linked at load time when Re:Craft Core is
     * absent.
     */
    private static final String MENU_SCREEN = "fr.recraft.core.client.screen.MenuScreen";
    private static final String HOOKS = "fr.recraft.core.client.ClientHooks";

    private static final long WINDOW_MS = 3000L;
    /**
     * 0 means no close has been seen since the mark was last cleared.
     */
    private static long menuClosedAt = 0L;

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // The class is matched by name, so no reference to the Core class is needed.
            if (!MENU_SCREEN.equals(screen.getClass().getName())) return;
            // The remove hook is registered per menu instance, stamping the close time each time
            // that screen closes.
            ScreenEvents.remove(screen).register(s -> menuClosedAt = class_156.method_658());
        });
    }

    /** True if the menu was closed within the last WINDOW_MS; clears the mark either way. */
    public static boolean justLeftMenu() {
        // For example, a close 2999 ms ago counts as recent and one 3000 ms ago does not.
        boolean recent = menuClosedAt != 0L && class_156.method_658() - menuClosedAt < WINDOW_MS;
        menuClosedAt = 0L;
        return recent;
    }

    /** Reopens the Core menu through its hook, or falls back to the /menu command. */
    public static void reopenMenu() {
        try {
            // Calls a static no-argument reopenMenu on the hook class through reflection.
            Class.forName(HOOKS).getMethod("reopenMenu").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            WELTEFENMod.LOGGER.debug("[WELTEFEN] Re:Craft Core menu hook unavailable, falling back to /menu", e);
            class_310 client = class_310.method_1551();
            // The current screen is closed before sending /menu.
            client.method_1507(null);
            // No player means no connection to send the command on, so only the screen close
            // happens.
            if (client.field_1724 != null) {
                client.field_1724.field_3944.method_45730("menu");
            }
        }
    }
}

package com.weltefen.compat.cc;

import com.weltefen.WELTEFENMod;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

/**
 * Pont optionnel vers CC:Tweaked : le branchement n'est tente que si le mod
 * est charge, et un echec laisse le terminal en mode manuel.
 */
public final class CCCompat {

    private static final String CC = "computercraft";

    private CCCompat() {}

    public static void init(IEventBus modBus) {
        // Without CC:Tweaked, nothing from its API is touched, so CCIntegration is never loaded
        // and its missing classes cannot fail here.
        if (!ModList.get().isLoaded(CC)) {
            WELTEFENMod.LOGGER.info("[WELTEFEN] CC:Tweaked absent : le terminal de paiement reste utilisable a la main.");
            return;
        }
        try {
            CCIntegration.register(modBus);
        } catch (Throwable t) {
            WELTEFENMod.LOGGER.error("[WELTEFEN] Liaison CC:Tweaked impossible, terminal en mode manuel.", t);
        }
    }
}

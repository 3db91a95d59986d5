package com.weltefen.remote;

import com.weltefen.network.packets.ShopActionC2S;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Traitement des actions de boutique via l'économie partagée {@link SharedEconomy} ; sans effet dans cette build.
 */
public final class RemoteShopHandler {

    private RemoteShopHandler() {}

    /**
     * Ignores every action; callers get no reply or balance sync from this path.
     */
    public static void handle(class_3222 player, SharedEconomy eco, ShopActionC2S.Action action, class_2487 data) {
    }

    /** Pousse le solde du joueur au client. */
    public static void syncBalance(class_3222 player, SharedEconomy eco) {
    }
}

package com.weltefen.remote;

import net.minecraft.class_3222;

/**
 * Hooks de connexion/déconnexion du lien d'économie partagée ; sans effet dans cette build.
 */
public final class SharedLogin {

    private SharedLogin() {}

    /**
     * Join and leave hooks do nothing.
     */
    public static void onJoin(class_3222 player, SharedEconomy eco) {}

    public static void onLeave(class_3222 player, SharedEconomy eco) {}
}

package com.weltefen.remote;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Options de l'économie réseau partagée ; valeurs fixes dans cette build.
 */
public final class NetworkConfig {

    private NetworkConfig() { }

    /** Aucune option à déclarer. */
    public static void define(ForgeConfigSpec.Builder builder) { }

    /**
     * Fixed values: trading always counts as using the shared economy.
     */
    public static boolean tradingWithSharedEconomy() { return true; }

    /**
     * Positions are never shared.
     */
    public static boolean sharedPositions() { return false; }
}

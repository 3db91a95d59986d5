package com.weltefen.remote;

import com.weltefen.persistence.WELTEFENSavedData;

/**
 * Synchronisation des prix avec l'économie partagée ; sans effet dans cette build.
 */
public final class PriceSync {

    private PriceSync() {}

    /** Indique si ce serveur pilote la simulation partagée ; jamais dans cette build. */
    public static boolean isEngine(SharedEconomy eco) {
        // Always false, so callers never take the shared-simulation path.
        return false;
    }

    /**
     * Instance methods only; the private constructor and the throwing accessor in SharedEconomy
     * mean no instance is obtained here.
     */
    public void pull(WELTEFENSavedData data) {
        // Pas de monde partagé — rien à tirer.
    }

    /** Pousse un delta de transaction (en cents) pour un item. */
    public void pushDelta(String itemKey, long deltaCents) {
        // Pas de monde partagé — rien à pousser.
    }

    /** Sème un prix partagé pour cette clé s'il n'est pas encore connu. */
    public void seedIfUnknown(String itemKey, double basePrice) {
        // Pas de monde partagé — rien à semer.
    }

    /**
     * Does nothing; gameTime is ignored.
     */
    public void driveSimulation(WELTEFENSavedData data, long gameTime) {
        // Pas de monde partagé — aucune simulation à piloter.
    }
}

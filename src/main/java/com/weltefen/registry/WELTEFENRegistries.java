package com.weltefen.registry;

import com.weltefen.terminal.WELTEFENTerminal;

/**
 * Point d'enregistrement des registres du mod.
 */
public final class WELTEFENRegistries {

    private WELTEFENRegistries() { }

    /**
     * The terminal registration is the only registration done here.
     */
    public static void register() {
        WELTEFENTerminal.register();
    }
}

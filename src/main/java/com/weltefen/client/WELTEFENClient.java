/*
 * Client entrypoint that registers network receivers, client commands, language sync and the
 * menu-close listener, in that order.
 */
package com.weltefen.client;

import com.weltefen.client.gui.MenuLink;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entrypoint.
 */
public final class WELTEFENClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientNetwork.registerReceivers();
        ClientCommands.register();
        ClientLangSync.register();
        MenuLink.register();
    }
}

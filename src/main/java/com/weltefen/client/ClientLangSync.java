package com.weltefen.client;

import com.weltefen.network.packets.LanguagePrefC2S;

import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.minecraft.class_310;

/**
 * Annonce au serveur la preference de langue du client.
 *
 * <p>Emise a chaque (re)connexion et a chaque changement via
 * {@code /itowtlang}. Best effort : sans mod WELTEFEN cote serveur, aucun impact.
 */
public final class ClientLangSync {

    private ClientLangSync() {
    }

    /** Enregistre l'annonce automatique a la connexion. */
    public static void register() {
        // The preference is sent only once the server has registered LanguagePrefC2S, and the send
        // is moved onto the client thread.
        C2SPlayChannelEvents.REGISTER.register((handler, sender, client, channels) -> {
            // Le serveur a annonce son canal de reception : le mod y est present,
            // on peut transmettre la preference de langue.
            if (channels.contains(LanguagePrefC2S.ID)) {
                client.execute(ClientLangSync::announce);
            }
        });
    }

    /** Envoie la langue courante (mode client) au serveur. */
    public static void announce() {
        // There is no network handler outside a connection, so the call returns without sending.
        if (class_310.method_1551().method_1562() == null) return;
        ClientNetwork.toServer(new LanguagePrefC2S(ClientLang.mode().id()));
    }
}

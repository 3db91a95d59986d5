package com.weltefen.client;

import com.weltefen.client.gui.ShopScreen;
import com.weltefen.network.packets.ShopDataS2C;
import com.weltefen.util.ChatStyle;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Traitement des paquets serveur→client sur le thread client.
 *
 * <p>Met à jour {@link ClientShopState} depuis les {@link ShopDataS2C}, le solde depuis
 * la synchro de solde et le statut depuis le résultat d'action. Gère aussi l'ouverture
 * de l'écran ({@code ShopDataS2C.DataType.OPEN_SCREEN}) et le rafraîchissement de l'écran courant.
 */
public final class ClientPacketHandler {

    private ClientPacketHandler() {
    }

    /** Parse la donnée dans {@link ClientShopState} puis ouvre/rafraîchit l'écran. */
    public static void handleData(ShopDataS2C.DataType type, class_2487 tag) {
        // The state is parsed before the screen is opened or refreshed, so the screen always draws
        // from the new data.
        ClientShopState.parse(type, tag);

        if (type == ShopDataS2C.DataType.OPEN_SCREEN) {
            // OPEN_SCREEN carries the tab to open. Any other data type only refreshes the screen
            // when a ShopScreen is already open.
            ShopScreen.open(tag.method_10550("tab"));
        } else if (class_310.method_1551().field_1755 instanceof ShopScreen screen) {
            screen.onDataUpdated();
        }
    }

    public static void handleBalance(long cents) {
        ClientShopState.balanceCents = cents;
    }

    /**
     * Réagit au résultat d'une action : statut dans l'écran ouvert, sinon dans le chat.
     *
     * <p>Le message est reçu sous forme de clé (+ args) et résolu ici dans la langue
     * choisie.
     */
    public static void handleResult(boolean success, String messageKey, String[] args) {
        // The key is resolved on the client so that the chosen language applies. With no screen
        // and no player, the result is discarded.
        class_2561 message = ClientLang.text(messageKey, (Object[]) args);
        if (class_310.method_1551().field_1755 instanceof ShopScreen screen) {
            screen.setStatus(success, message);
        } else if (class_310.method_1551().field_1724 != null) {
            class_310.method_1551().field_1724.method_7353(
                    ChatStyle.info(ClientLang.pattern(messageKey), (Object[]) args), false);
        }
    }
}

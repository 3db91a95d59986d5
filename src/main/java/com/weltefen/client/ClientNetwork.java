package com.weltefen.client;

import com.weltefen.WELTEFENMod;
import com.weltefen.network.WELTEFENPacket;
import com.weltefen.network.packets.ActionResultS2C;
import com.weltefen.network.packets.BalanceSyncS2C;
import com.weltefen.network.packets.ShopDataS2C;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

/**
 * Reception/envoi reseau cote client.
 *
 * <p>Enregistre les recepteurs des paquets serveur→client et fournit l'envoi
 * client→serveur. Les donnees recues sont relayees au {@link ClientPacketHandler}
 * qui met a jour l'etat client et l'ecran.
 */
public final class ClientNetwork {

    private ClientNetwork() {
    }

    /** Enregistre tous les recepteurs S2C. */
    public static void registerReceivers() {
        // Packets are decoded on the network thread while the buffer is still valid. The handling
        // is then moved to the client thread, because the game state and screens must only be
        // touched there.
        ClientPlayNetworking.registerGlobalReceiver(ShopDataS2C.ID, (client, handler, buf, sender) -> {
            ShopDataS2C msg = ShopDataS2C.read(buf);
            client.execute(() -> ClientPacketHandler.handleData(msg.dataType(), msg.data()));
        });

        ClientPlayNetworking.registerGlobalReceiver(BalanceSyncS2C.ID, (client, handler, buf, sender) -> {
            BalanceSyncS2C msg = BalanceSyncS2C.read(buf);
            client.execute(() -> ClientPacketHandler.handleBalance(msg.balanceCents()));
        });

        ClientPlayNetworking.registerGlobalReceiver(ActionResultS2C.ID, (client, handler, buf, sender) -> {
            ActionResultS2C msg = ActionResultS2C.read(buf);
            client.execute(() -> ClientPacketHandler.handleResult(msg.success(), msg.messageKey(), msg.args()));
        });
    }

    /** Envoie un paquet client→serveur (no-op si le serveur ne le connaît pas). */
    public static void toServer(WELTEFENPacket msg) {
        // If the channel was not registered by the server, for example a server without the mod,
        // the packet is dropped instead of being sent.
        if (!ClientPlayNetworking.canSend(msg.id())) {
            WELTEFENMod.LOGGER.debug("[WELTEFEN] Le serveur ne connait pas le canal {}", msg.id());
            return;
        }
        class_2540 buf = PacketByteBufs.create();
        msg.write(buf);
        ClientPlayNetworking.send(msg.id(), buf);
    }
}

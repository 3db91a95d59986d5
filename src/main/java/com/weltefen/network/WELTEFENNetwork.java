package com.weltefen.network;

import com.weltefen.lang.ServerLang;
import com.weltefen.network.packets.ActionResultS2C;
import com.weltefen.network.packets.BalanceSyncS2C;
import com.weltefen.network.packets.LanguagePrefC2S;
import com.weltefen.network.packets.ShopActionC2S;
import com.weltefen.network.packets.ShopDataS2C;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.util.OpResult;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

/**
 * Server-side networking facade. Registers the C2S (client to server) receivers
 * and provides helpers for the server to push S2C packets.
 *
 * <p>Received messages are not handled on the network thread: the receiver
 * enqueues the work onto the server thread via {@code server.execute(...)}.
 */
public final class WELTEFENNetwork {

    private WELTEFENNetwork() {}

    /** Registers the global receivers for the shop action and language preference packets. */
    public static void register() {
        // The buffer is read here on the network thread, before the hop to the server thread, so
        // the handler lambda only captures the decoded message and never touches the buffer later.
        ServerPlayNetworking.registerGlobalReceiver(ShopActionC2S.ID, (server, player, handler, buf, sender) -> {
            ShopActionC2S msg = ShopActionC2S.read(buf);
            server.execute(() -> ServerShopHandler.handle(player, msg.action(), msg.data()));
        });
        ServerPlayNetworking.registerGlobalReceiver(LanguagePrefC2S.ID, (server, player, handler, buf, sender) -> {
            LanguagePrefC2S msg = LanguagePrefC2S.read(buf);
            server.execute(() -> ServerLang.set(player.method_5667(), msg.mode()));
        });
    }

    /** Whether this player can receive WELTEFEN packets (i.e. they're running the client mod). */
    public static boolean hasClientMod(class_3222 player) {
        // Uses the shop data channel as the marker for the client mod, assuming a client that has
        // one WELTEFEN channel has them all.
        return ServerPlayNetworking.canSend(player, ShopDataS2C.ID);
    }

    /** Sends an arbitrary S2C packet, dropping silently if the client can't receive it. */
    public static void toClient(class_3222 player, WELTEFENPacket msg) {
        // Vanilla or unmodded clients have not registered the channel, so sending would fail;
        // skipping keeps every caller free of its own mod check.
        if (!ServerPlayNetworking.canSend(player, msg.id())) {
            return;
        }
        class_2540 buf = PacketByteBufs.create();
        msg.write(buf);
        ServerPlayNetworking.send(player, msg.id(), buf);
    }

    public static void sendData(class_3222 player, ShopDataS2C.DataType type, class_2487 tag) {
        toClient(player, new ShopDataS2C(type, tag));
    }

    public static void sendResult(class_3222 player, OpResult result) {
        toClient(player, ActionResultS2C.from(result));
    }

    /** Looks up and sends the player's current balance. */
    public static void syncBalance(class_3222 player) {
        // A player with no server attached has no saved data to read, so no balance is sent.
        if (player.method_5682() == null) {
            return;
        }
        long balance = WELTEFENSavedData.get(player.method_5682()).economy()
                .getBalance(player.method_5667());
        toClient(player, new BalanceSyncS2C(balance));
    }
}

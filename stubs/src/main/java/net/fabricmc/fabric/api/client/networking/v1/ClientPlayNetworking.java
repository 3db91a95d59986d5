// Stand-in for Fabric API's ClientPlayNetworking (channel + buffer API): keeps the client's S2C receivers;
// sends C2S packets to the server's receivers for the connected player, on channels the server announced.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {

    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() { }

    /** False (and nothing replaced) when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        synchronized (RECEIVERS) {
            return RECEIVERS.putIfAbsent(channel, handler) == null;
        }
    }

    /** True when connected to a server that announced a receiver for the channel. */
    public static boolean canSend(class_2960 channel) {
        class_634 handler = class_310.method_1551().method_1562();
        return handler != null && handler.hostServerChannels().contains(channel);
    }

    /** Sends a C2S packet; fails when not connected, as the game does. */
    public static void send(class_2960 channel, class_2540 buf) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.hostReceive(handler.hostPlayer(), channel, buf);
    }

    /** Host: the channels the client receives on (registered with the server when it connects). */
    public static Set<class_2960> hostChannels() {
        synchronized (RECEIVERS) {
            return Set.copyOf(RECEIVERS.keySet());
        }
    }

    /**
     * Host: an S2C packet for the connected client. The receiver runs as on the network thread (what it
     * hands to the client's execute() waits for the client's turn). False when nothing receives the channel.
     */
    public static boolean hostDeliver(class_2960 channel, class_2540 buf) {
        PlayChannelHandler receiver;
        synchronized (RECEIVERS) {
            receiver = RECEIVERS.get(channel);
        }
        class_310 client = class_310.method_1551();
        class_634 handler = client.method_1562();
        if (receiver == null || handler == null) return false;
        PacketSender sender = ClientPlayNetworking::send;
        client.hostReceive(() -> receiver.receive(client, handler, buf, sender));
        return true;
    }

    /** Host: a new start in the same JVM registers the receivers again. */
    public static void hostReset() {
        synchronized (RECEIVERS) {
            RECEIVERS.clear();
        }
    }

    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}

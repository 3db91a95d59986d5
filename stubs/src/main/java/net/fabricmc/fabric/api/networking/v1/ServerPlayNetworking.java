// Stand-in for Fabric API's ServerPlayNetworking (channel + buffer API): keeps the C2S receivers; S2C packets
// reach the in-process client only on channels its player registered.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {

    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() { }

    /** False (and nothing replaced) when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static boolean canSend(class_3222 player, class_2960 channel) {
        return player.clientChannels.contains(channel);
    }

    /** Dropped when the player's client did not register the channel. */
    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        // Fabric's own send does not check the registered channels first.
        if (canSend(player, channel)) host.ClientHost.deliver(player, channel, buf);
    }

    /** Host: the channels the server receives on (announced to a connecting client). */
    public static Set<class_2960> channels() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Host: a C2S packet from the in-process client; unknown channels are ignored. */
    public static void hostReceive(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) {
            handler.receive(player.method_5682(), player, player.field_13987, buf,
                (id, b) -> send(player, id, b));
        }
    }

    /** Host: a new start in the same JVM registers the receivers again. */
    public static void hostReset() {
        RECEIVERS.clear();
    }

    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf,
                PacketSender responseSender);
    }
}

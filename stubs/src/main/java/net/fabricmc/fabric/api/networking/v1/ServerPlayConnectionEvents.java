// Stand-in for Fabric API's ServerPlayConnectionEvents: JOIN and DISCONNECT, fired by the stand-in player list.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {

    public static final Event<Join> JOIN = Event.create();
    public static final Event<Disconnect> DISCONNECT = Event.create();

    private ServerPlayConnectionEvents() { }

    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}

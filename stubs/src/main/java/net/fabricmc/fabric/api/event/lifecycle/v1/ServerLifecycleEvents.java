// Stand-in for Fabric API's ServerLifecycleEvents: SERVER_STARTED and SERVER_STOPPING, fired by the stand-in server.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {

    public static final Event<ServerStarted> SERVER_STARTED = Event.create();
    public static final Event<ServerStopping> SERVER_STOPPING = Event.create();

    private ServerLifecycleEvents() { }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}

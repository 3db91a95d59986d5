// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the online players; the host joins and
// removes them here, which fires Fabric's JOIN / DISCONNECT events.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {

    private final MinecraftServer server;
    private final List<class_3222> online = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayer(uuid): online player or null. */
    public class_3222 method_14602(UUID id) {
        return online.stream().filter(p -> p.method_5667().equals(id)).findFirst().orElse(null);
    }

    /** getPlayer(name): online player or null (case-insensitive). */
    public class_3222 method_14566(String name) {
        return online.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** getPlayerList. */
    public List<class_3222> method_14571() {
        // Returns a copy, so later joins and leaves do not change it; Minecraft hands out its live
        // list.
        return List.copyOf(online);
    }

    /** Host: the player connects; JOIN fires once it is in the list. */
    public void hostJoin(class_3222 player) {
        player.field_13987 = new class_3244(player);
        online.add(player);
        server.method_3793().method_14508(player.method_7334());
        for (ServerPlayConnectionEvents.Join l : ServerPlayConnectionEvents.JOIN.listeners()) {
            l.onPlayReady(player.field_13987, (id, buf) -> ServerPlayNetworking.send(player, id, buf), server);
        }
    }

    /** Host: the player disconnects; DISCONNECT fires, then it leaves the list. */
    public void hostLeave(class_3222 player) {
        for (ServerPlayConnectionEvents.Disconnect l : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
            l.onPlayDisconnect(player.field_13987, server);
        }
        online.remove(player);
    }
}

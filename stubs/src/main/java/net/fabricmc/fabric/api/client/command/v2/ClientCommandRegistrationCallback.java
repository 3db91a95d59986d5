// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired (by the host, as the client joins) with
// the client's command dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_7157;

public interface ClientCommandRegistrationCallback {

    Event<ClientCommandRegistrationCallback> EVENT = Event.create();

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}

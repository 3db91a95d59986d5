// Stand-in for Fabric API's FabricClientCommandSource: the source of a client command; its feedback and
// errors go to the client's chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

public interface FabricClientCommandSource {

    void sendFeedback(class_2561 message);

    void sendError(class_2561 message);
}

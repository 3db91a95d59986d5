// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a connected player with its profile,
// inventory, permission level, chat (printed by the host as "[Name] text"), the block it looks at, the channels
// its client registered, and its data attachments.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 implements AttachmentTarget {

    private final MinecraftServer server;
    private final class_1661 inventory = new class_1661();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    /** playerScreenHandler. */
    public final class_1723 field_7498 = new class_1723();
    /** networkHandler: the current connection (set on join). */
    public class_3244 field_13987;
    public int permissionLevel;
    /** Channels this player's client can receive; empty for a player without the client mod. */
    public final Set<class_2960> clientChannels = new HashSet<>();
    /** Set for the player of the in-process client. */
    public boolean isClient;
    /** The block the player aims at (host line "look"), null for none. */
    public class_2338 lookPos;

    public class_3222(MinecraftServer server, UUID id, String name) {
        super(new GameProfile(id, name));
        this.server = server;
    }

    /** getServer. */
    public MinecraftServer method_5682() { return server; }

    /** getWorld: the overworld. */
    public class_1937 method_37908() { return server.method_30002(); }

    /** sendMessage. */
    public void method_43496(class_2561 message) {
        StringBuilder clicks = new StringBuilder();
        commands(message, clicks);
        server.hostPrint("[" + method_7334().getName() + "] " + message.getString() + clicks);
    }

    /** The commands that clicking the message runs, shown after its text as "[/cmd]". */
    private static void commands(class_2561 text, StringBuilder out) {
        class_2558 click = text.method_10866().method_10970();
        if (click != null && click.method_10845() == class_2558.class_2559.field_11750) {
            out.append(" [").append(click.method_10844()).append(']');
        }
        for (class_2561 sibling : text.method_10855()) commands(sibling, out);
    }

    /** getInventory. */
    public class_1661 method_31548() { return inventory; }

    /** getMainHandStack: the selected hotbar slot. */
    public class_1799 method_6047() { return inventory.method_5438(inventory.field_7545); }

    /** dropItem: the stack lands at the player's feet (the host prints it). */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        // This stub ignores retainOwnership and puts no entity in the world. The game spawns the
        // item entity and gives null for an empty stack.
        server.hostPrint("[host] " + method_7334().getName() + " drops " + stack.method_7947() + " "
                + class_7923.field_41178.method_10221(stack.method_7909()));
        return new class_1542();
    }

    /** raycast: the block set by the host's "look" line, else a miss. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // maxDistance, tickDelta and includeFluids are ignored here. The game traces from the eyes
        // along the look direction for that distance.
        return new class_3965(lookPos, lookPos == null);
    }

    @Override public boolean hasAttached(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    @Override public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }

    @SuppressWarnings("unchecked")
    @Override public <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    @SuppressWarnings("unchecked")
    @Override public <A> A removeAttached(AttachmentType<A> type) { return (A) attachments.remove(type); }
}

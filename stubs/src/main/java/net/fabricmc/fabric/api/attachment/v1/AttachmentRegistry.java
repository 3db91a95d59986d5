// Stand-in for Fabric API's AttachmentRegistry: builds attachment types. Values live with the player object for
// the run (the host keeps a player's object across leave/join); nothing is written to disk, the codec is unused.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.class_2960;

public final class AttachmentRegistry {

    private AttachmentRegistry() { }

    public static <A> Builder<A> builder() {
        return new Builder<>() {
            @Override public Builder<A> persistent(Codec<A> codec) { return this; }

            // Ignored; in Fabric the value is copied to the respawned player.
            @Override public Builder<A> copyOnDeath() { return this; }

            @Override public AttachmentType<A> buildAndRegister(class_2960 id) { return () -> id; }
        };
    }

    public interface Builder<A> {
        Builder<A> persistent(Codec<A> codec);

        Builder<A> copyOnDeath();

        AttachmentType<A> buildAndRegister(class_2960 id);
    }
}

// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a player with its profile; the server player
// (class_3222) extends it.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;

    protected class_1657(GameProfile profile) { this.profile = profile; }

    /** getUuid. */
    public UUID method_5667() { return profile.getId(); }

    /** getGameProfile. */
    public GameProfile method_7334() { return profile; }
}

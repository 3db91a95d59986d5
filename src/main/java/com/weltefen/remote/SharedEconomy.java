/*
 * Represents a shared-economy link that is never active here: active always returns false and get
 * returns null. The accessors for the pool, price sync and client throw IllegalStateException,
 * while every other member does nothing or returns zero.
 */
package com.weltefen.remote;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Lien d'économie partagée absent de cette build : jamais actif, les méthodes sont sans effet.
 */
public final class SharedEconomy {

    private SharedEconomy() {}

    public static void start(MinecraftServer server) {}

    public static void stop() {}

    /**
     * Callers must check active before using the result, because this returns null.
     */
    public static SharedEconomy get() { return null; }

    public static boolean active() { return false; }

    public SharedPool pool() { throw unreachable(); }

    public PriceSync prices() { throw unreachable(); }

    public AuthorityClient client() { throw unreachable(); }

    public void tick() {}

    public void refreshPlayer(UUID uuid, Runnable then) {}

    public long balance(UUID uuid) { return 0L; }

    public void op(String kind, JsonObject payload, Consumer<JsonObject> onServerThread) {}

    private static IllegalStateException unreachable() {
        return new IllegalStateException("The shared economy is not part of this build.");
    }
}

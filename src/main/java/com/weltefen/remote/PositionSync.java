package com.weltefen.remote;

import com.google.gson.JsonObject;
import com.weltefen.WELTEFENMod;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.persistence.WELTEFENSavedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Partage entre serveurs des positions boursières, par le hub : l'entrée du
 * joueur porte {@code {"weltefen": "<base64 NBT>"}}.
 *
 * À la connexion, les positions sont prises au hub ; si elles sont détenues
 * ailleurs, le joueur en est averti et rien n'est adopté. À la déconnexion,
 * elles sont retirées du monde et rendues au hub.
 */
public final class PositionSync {
    /**
     * Key in the hub entry's data object, and the only namespace taken or put.
     */
    public static final String NAMESPACE = "weltefen";

    private PositionSync() {}

    public static boolean enabled() {
        return WELTEFENConfig.CONFIG.sharedPositions.get();
    }

    /** À la connexion : prend les positions distantes, les adopte et rattrape les liquidations. */
    public static void onJoin(ServerPlayer player, SharedEconomy eco, WELTEFENSavedData data) {
        // With shared positions disabled, nothing is taken from the hub or written to it.
        if (!enabled()) return;
        eco.client().playerTake(player.getUUID(), List.of(NAMESPACE))
                .thenAccept(res -> {
                    // A refused take means another server holds the positions. Nothing is adopted
                    // locally.
                    if (!AuthorityClient.ok(res)) {
                        String by = AuthorityClient.stringOf(res, "by");
                        WELTEFENMod.LOGGER.warn("[WELTEFEN] Positions de {} indisponibles : detenues par {}.",
                                player.getGameProfile().getName(), by.isEmpty() ? "?" : by);
                        // The callback runs off the server thread, so sending the message is
                        // handed to the server executor.
                        eco.server().execute(() -> player.sendSystemMessage(
                                Component.translatable("weltefen.net.positions_held")));
                        return;
                    }
                    // Décodage du blob depuis l'enveloppe {"weltefen": "..."}.
                    String payload = "";
                    // A missing, non-object or null entry leaves an empty payload, which decodes
                    // to an empty list.
                    if (res.has("data") && res.get("data").isJsonObject()) {
                        JsonObject d = res.getAsJsonObject("data");
                        if (d.has(NAMESPACE) && !d.get(NAMESPACE).isJsonNull()) {
                            payload = d.get(NAMESPACE).getAsString();
                        }
                    }
                    String encoded = payload;
                    // Adopting positions changes world data, so it must run on the server thread.
                    eco.server().execute(() -> {
                        ListTag list = decode(encoded);
                        int adopted = data.trading().adoptPlayerPositions(player.getUUID(), list);
                        // Liquidation catch-up runs only when at least one position was actually
                        // adopted.
                        if (adopted > 0) {
                            int liquidated = data.trading().catchUpLiquidations(player.server, player.getUUID());
                            if (liquidated > 0) {
                                player.sendSystemMessage(Component.translatable(
                                        "weltefen.net.positions_liquidated_away", liquidated));
                            }
                            WELTEFENMod.LOGGER.info("[WELTEFEN] {} position(s) reprises pour {} ({} liquidee(s) en son absence).",
                                    adopted, player.getGameProfile().getName(), liquidated);
                        }
                    });
                });
    }

    /**
     * À la déconnexion : sérialise les positions, les retire du monde, puis les
     * écrit au hub.
     */
    public static void onLeave(ServerPlayer player, SharedEconomy eco, WELTEFENSavedData data) {
        if (!enabled()) return;
        UUID id = player.getUUID();
        // Serialized before release, because releasing removes the positions from the world data.
        ListTag list = data.trading().savePlayerPositions(id);
        String payload = encode(list);
        // Retrait local IMMÉDIAT : les positions ne tournent plus ici après le départ.
        data.trading().releasePlayerPositions(id);
        eco.client().playerPut(id, NAMESPACE, payload)
                .thenAccept(res -> {
                    if (!AuthorityClient.ok(res)) {
                        WELTEFENMod.LOGGER.error("[WELTEFEN] Positions de {} NON rendues au reseau, gardees ici : {}",
                                player.getGameProfile().getName(), AuthorityClient.errorKey(res));
                        eco.server().execute(() -> data.trading().adoptPlayerPositions(id, list));
                    }
                });
    }

    /** NBT brut → base64(gzip). La liste vide se sérialise en chaîne vide. */
    static String encode(ListTag list) {
        // An empty or null list is written as "", which decode() reads back as an empty list.
        if (list == null || list.isEmpty()) return "";
        try {
            CompoundTag root = new CompoundTag();
            root.put("positions", list);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.writeCompressed(root, out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            WELTEFENMod.LOGGER.error("[WELTEFEN] Positions illisibles a l'ecriture", e);
            return "";
        }
    }

    /** base64(gzip) → liste de positions. Chaîne vide ou corrompue → liste vide. */
    static ListTag decode(String payload) {
        // Blank input gives a new empty list, never null.
        if (payload == null || payload.isBlank()) return new ListTag();
        try {
            byte[] raw = Base64.getDecoder().decode(payload);
            CompoundTag root = NbtIo.readCompressed(
                    new ByteArrayInputStream(raw),
                    NbtAccounter.unlimitedHeap());
            // Entries that are not compounds, or a missing "positions" key, give an empty list.
            return root.getList("positions", CompoundTag.TAG_COMPOUND);
        } catch (Exception e) {
            WELTEFENMod.LOGGER.error("[WELTEFEN] Positions illisibles a la lecture, rien n'est adopte", e);
            return new ListTag();
        }
    }
}

package com.weltefen.remote;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltefen.WELTEFENMod;
import com.weltefen.util.StackNbt;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Journal anti-perte pour les opérations qui débitent un objet du joueur.
 *
 * L'intention est mémorisée, AVEC L'UUID D'OPÉRATION, sur le joueur
 * (données persistantes) avant tout envoi. Elle n'est effacée que quand
 * l'autorité a répondu :
 *  - réponse reçue → verdict appliqué, journal effacé ;
 *  - réponse perdue → rejeu à la prochaine connexion du joueur, avec le MÊME UUID.
 *
 * Un seul slot par joueur.
 */
public final class PendingOps {
    /**
     * The key under the player's persistent data. Only one pending operation per player can exist,
     * because arm() replaces whatever is already stored here.
     */
    private static final String ROOT = "weltefen_pending";
    /** Au-delà, on ne rejoue plus et l'objet est rendu. */
    private static final long REPLAY_WINDOW_MS = 20L * 60L * 60L * 1000L;

    private PendingOps() {}

    /** Mémorise l'intention avant l'appel réseau : op + objet débité (avec la quantité). */
    public static void arm(ServerPlayer player, String kind, String opId,
                           JsonObject payload, HolderLookup.Provider registries,
                           ItemStack held, int quantity) {
        // Must be stored before the network call. If it were written afterwards, a crash between
        // the debit and the reply would lose the item.
        CompoundTag tag = new CompoundTag();
        tag.putString("kind", kind);
        tag.putString("opId", opId);
        tag.putString("payload", payload.toString());
        tag.put("item", StackNbt.save(registries, held));
        tag.putInt("qty", quantity);
        // Wall-clock time used to measure age at replay. A backwards clock change makes the age
        // smaller.
        tag.putLong("ts", System.currentTimeMillis());
        player.getPersistentData().put(ROOT, tag);
    }

    /** L'autorité a tranché : l'intention n'a plus de raison d'exister. */
    public static void clear(ServerPlayer player) {
        player.getPersistentData().remove(ROOT);
    }

    public static boolean has(ServerPlayer player) {
        return player.getPersistentData().contains(ROOT);
    }

    /**
     * Rejoue l'intention restée en suspens (même UUID) et applique le verdict.
     */
    public static void replay(ServerPlayer player, SharedEconomy eco) {
        // Nothing pending means nothing to replay and no network call.
        if (!has(player)) return;
        CompoundTag tag = player.getPersistentData().getCompound(ROOT);
        String kind = tag.getString("kind");
        String opId = tag.getString("opId");
        long age = System.currentTimeMillis() - tag.getLong("ts");
        ItemStack held = StackNbt.load(player.registryAccess(), tag.getCompound("item"));
        int qty = tag.getInt("qty");

        // Without a kind or an op id there is no way to replay safely, so the entry is dropped
        // without giving anything back.
        if (kind.isEmpty() || opId.isEmpty()) {
            clear(player); // entrée corrompue : rien de récupérable
            return;
        }
        // After the window, no replay is attempted and the player gets the item back instead.
        if (age > REPLAY_WINDOW_MS) {
            // Trop vieux pour être rejoué : on rend l'objet.
            WELTEFENMod.LOGGER.warn("[WELTEFEN] Operation en attente trop ancienne ({} h) pour {} : l'objet est rendu.",
                    age / 3600000L, player.getGameProfile().getName());
            giveBack(player, held, qty);
            clear(player);
            return;
        }

        JsonObject payload;
        try {
            payload = JsonParser.parseString(tag.getString("payload")).getAsJsonObject();
        } catch (Exception e) {
            // The payload cannot be replayed, so the debit is undone locally.
            giveBack(player, held, qty);
            clear(player);
            return;
        }

        WELTEFENMod.LOGGER.info("[WELTEFEN] Rejeu de l'operation '{}' laissee en attente par {}.",
                kind, player.getGameProfile().getName());
        // Reuses the stored opId so the authority can recognise a retry of an operation it already
        // applied.
        eco.op(kind, payload, opId, res -> {
            // Only a refusal gives the item back. On success the debit stands.
            if (AuthorityClient.ok(res)) {
                // Opération acceptée : on ne rend RIEN.
                player.sendSystemMessage(Component.translatable("weltefen.net.pending_recovered"));
            } else {
                // Refus de l'autorité : on rend l'objet.
                giveBack(player, held, qty);
                player.sendSystemMessage(Component.translatable("weltefen.net.pending_returned"));
            }
            // The entry is cleared only inside the callback, so if no reply arrives it stays for
            // the next login.
            clear(player);
            // Le solde a probablement bougé : on le rafraîchit.
            eco.refreshPlayer(player.getUUID(), null);
        });
    }

    /** Rend l'objet : à l'inventaire, le reliquat au courrier de l'économie partagée, sinon au sol. */
    public static void giveBack(ServerPlayer player, ItemStack template, int quantity) {
        // A null or empty template, or a quantity of zero or less, gives nothing.
        if (template == null || template.isEmpty() || quantity <= 0) return;
        SharedEconomy eco = SharedEconomy.get();
        // Splits into full stacks, e.g. 70 of a 64-stack item gives 64 then 6. The max of 1 guards
        // against a zero stack size.
        int max = Math.max(1, template.getMaxStackSize());
        int remaining = quantity;
        while (remaining > 0) {
            int n = Math.min(max, remaining);
            ItemStack give = template.copy();
            give.setCount(n);
            // add() shrinks give by the amount that fit, so whatever is left in give is the
            // overflow.
            player.getInventory().add(give);
            if (!give.isEmpty()) {
                if (eco != null) {
                    // L'inventaire est plein : le reliquat va au courrier de CE joueur.
                    JsonObject mailPayload = new JsonObject();
                    mailPayload.addProperty("owner", player.getUUID().toString());
                    mailPayload.addProperty("item", ItemCodec.encode(player.registryAccess(), give));
                    mailPayload.addProperty("cents", 0);
                    mailPayload.addProperty("reason", "weltefen.mail.listing_cancelled");
                    // Refused or failed: the ground rather than a dead loss.
                    eco.op("mail.add", mailPayload, r -> {
                        if (!AuthorityClient.ok(r)) player.drop(give, false);
                    });
                } else {
                    // Pas d'économie partagée : le sol est préférable à la perte sèche.
                    player.drop(give, false);
                }
            }
            // Counts the whole chunk as handled whether it went to the inventory, the mail or the
            // ground.
            remaining -= n;
        }
        player.inventoryMenu.broadcastChanges();
    }

    public static String newOpId() {
        // A fresh random id per operation. A replay must reuse the stored id rather than calling
        // this.
        return UUID.randomUUID().toString();
    }
}

package com.weltefen.remote;

import com.weltefen.WELTEFENMod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Passage des objets à travers l'autorité distante : chaque objet voyage en
 * base64 du [{@code ItemStack.CODEC}] (composants inclus), compressé.
 * Décoder exige que les mods auteurs des objets soient installés ici.
 */
public final class ItemCodec {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ItemCodec() {}

    /** {@code null} si l'objet est vide ou n'a pas pu être encodé. */
    public static String encode(HolderLookup.Provider registries, ItemStack stack) {
        // Empty stacks are never sent, so callers receive null rather than a blank string.
        if (stack == null || stack.isEmpty()) return null;
        try {
            Tag tag = ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                    .getOrThrow();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The cast assumes that ItemStack.CODEC encodes to a compound tag.
            NbtIo.writeCompressed((CompoundTag) tag, out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            WELTEFENMod.LOGGER.error("[WELTEFEN] Encodage d'un objet impossible : {}", stack, e);
            return null;
        }
    }

    /** Objet vide si la chaîne est nulle, corrompue, ou si son mod auteur est absent. */
    public static ItemStack decode(HolderLookup.Provider registries, String payload) {
        // A blank payload is treated as "no item", not as an error, so there is nothing to log.
        if (payload == null || payload.isBlank()) return ItemStack.EMPTY;
        try {
            byte[] raw = Base64.getDecoder().decode(payload);
            // Has no size limit, so the whole payload received from the authority is read in full.
            CompoundTag tag = NbtIo.readCompressed(new ByteArrayInputStream(raw), NbtAccounter.unlimitedHeap());
            return ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                    .getOrThrow();
        } catch (Exception e) {
            // Only the message is logged at warn level, because a missing mod on this server is an
            // expected case.
            WELTEFENMod.LOGGER.warn("[WELTEFEN] Objet illisible recu de l'autorite (mod absent ?) : {}", e.getMessage());
            return ItemStack.EMPTY;
        }
    }
}

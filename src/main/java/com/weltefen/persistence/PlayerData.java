package com.weltefen.persistence;

import com.weltefen.WELTEFENMod;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Données par joueur stockées dans un {@link AttachmentType} Fabric : un attachement <b>persistant</b>
 * ({@code .persistent} + {@link class_2487#field_25128} pour la sauvegarde) <b>copié à la mort</b>
 * ({@code .copyOnDeath()}), pour que l'opération en attente suive le joueur à travers sa mort.
 */
public final class PlayerData {

    /**
     * Persistent with the compound codec so it survives saves, and copied on death so a pending
     * operation is not lost when the player dies.
     */
    private static final AttachmentType<class_2487> PENDING_OP = AttachmentRegistry.<class_2487>builder()
            .persistent(class_2487.field_25128)
            .copyOnDeath()
            .buildAndRegister(WELTEFENMod.id("pending_op"));

    private PlayerData() { }

    /** Appelé à l'initialisation : charger la classe enregistre l'attachement. */
    public static void init() {
        // Referencing the field forces class loading, which registers the attachment; init must
        // run before any player data is touched.
        WELTEFENMod.LOGGER.debug("[WELTEFEN] Attache joueur enregistree : {}", PENDING_OP.identifier());
    }

    /**
     * Relies on the server player implementing AttachmentTarget through Fabric.
     */
    private static AttachmentTarget target(class_3222 player) {
        return (AttachmentTarget) player;
    }

    public static boolean hasPendingOp(class_3222 player) {
        return target(player).hasAttached(PENDING_OP);
    }

    /**
     * Never returns null: without an attachment, a new empty compound is returned and is not
     * stored.
     */
    public static class_2487 pendingOp(class_3222 player) {
        class_2487 tag = target(player).getAttached(PENDING_OP);
        return tag == null ? new class_2487() : tag;
    }

    public static void setPendingOp(class_3222 player, class_2487 tag) {
        target(player).setAttached(PENDING_OP, tag);
    }

    /**
     * After this, hasPendingOp returns false and pendingOp returns a detached empty tag.
     */
    public static void clearPendingOp(class_3222 player) {
        target(player).removeAttached(PENDING_OP);
    }
}

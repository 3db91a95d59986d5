package com.weltefen.terminal;

import java.util.UUID;

/**
 * A pending payment request sent to one payer. It carries everything needed to
 * settle it later without re-deriving from the source block: the owner to
 * credit, where to find the terminal (for the flash), and when it lapses.
 * In-memory only — see {@link PaymentRequests}.
 */
public record PaymentRequest(
        UUID id,
        UUID target,                         // the player asked to pay
        UUID owner,                          // terminal owner to credit
        String ownerName,
        long cents,
        String label,                        // what the terminal sells (may be empty)
        net.minecraft.class_5321<net.minecraft.class_1937> dimension,
        net.minecraft.class_2338 pos,
        long expiresAt) {

    /**
     * Inclusive bound: a request lapses at exactly expiresAt.
     */
    public boolean expired(long now) { return now >= expiresAt; }
}

/*
 * Sends a player's balance, in cents, from server to client as a single long, and read must
 * consume exactly the one long that write emits.
 */
package com.weltefen.network.packets;

import com.weltefen.WELTEFENMod;
import com.weltefen.network.WELTEFENPacket;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/** Synchronise le solde du joueur. */
public record BalanceSyncS2C(long balanceCents) implements WELTEFENPacket {

    public static final class_2960 ID = WELTEFENMod.id("balance_sync");

    @Override public class_2960 id() { return ID; }

    @Override public void write(class_2540 buf) { buf.writeLong(balanceCents); }

    public static BalanceSyncS2C read(class_2540 buf) { return new BalanceSyncS2C(buf.readLong()); }
}

/*
 * Checks that a restart on the same run folder keeps balances, listings and the daily claim. The
 * first Host builds the state through command lines and a daily-claim packet, and stop ends it. A
 * second Host on run then reloads that state. claimDaily hands the packet to the server as if
 * received from the player, then runs the server's queued tasks before anything is read.
 */
package com.weltefen.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.HostFixture;
import com.weltefen.economy.EconomyManager;
import com.weltefen.market.Listing;
import com.weltefen.network.packets.ShopActionC2S;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;

/** S18: balances, a listing and a daily claim are back after a stop and a new start on the same run folder. */
class PersistenceTest extends HostFixture {

    /** The Stats tab's daily tile: its shop action packet, as the server receives it. */
    private void claimDaily(String name) {
        class_2540 buf = PacketByteBufs.create();
        new ShopActionC2S(ShopActionC2S.Action.DAILY_CLAIM, new class_2487()).write(buf);
        ServerPlayNetworking.hostReceive(player(name), ShopActionC2S.ID, buf);
        // Runs the queued server tasks so the claim's effect is in place before the next
        // assertion.
        host.server().hostRunTasks();
    }

    @Test
    void balancesListingAndDailyClaimSurviveRestart() {
        host = new Host(run);
        host.line("join Alice");
        host.line("join Bob");
        host.line("give Alice minecraft:diamond 20");
        host.line("Alice: /weltefen sell 10 5");
        host.line("Alice: /pay Bob 12.5");
        UUID alice = player("Alice").method_5667(), bob = player("Bob").method_5667();
        claimDaily("Alice");
        EconomyManager eco = data().economy();
        // Cents, starting from 100_000: paying 12.5 costs 1_250, leaving 98_750, and the daily
        // claim adds 50_000.
        assertEquals(98_750 + 50_000, eco.getBalance(alice));
        List<Listing> before = data().market().getPlayerListings(alice);
        assertEquals(1, before.size());
        host.stop();

        host = new Host(run);
        eco = data().economy();
        assertEquals(148_750, eco.getBalance(alice));
        // 100_000 + 1_250 received from Alice.
        assertEquals(101_250, eco.getBalance(bob));
        List<Listing> after = data().market().getPlayerListings(alice);
        assertEquals(1, after.size());
        Listing a = before.get(0), b = after.get(0);
        assertEquals(a.id(), b.id());
        assertEquals(10, b.quantity());
        // A price of 5 is stored as 500 cents.
        assertEquals(500, b.unitPriceCents());
        assertEquals(a.itemKey(), b.itemKey());
        assertEquals(a.expiresAt(), b.expiresAt());

        // Returning: no new account, no welcome; the daily reward is still on cooldown.
        int mark = host.output().size();
        host.line("join Alice");
        // Nothing addressed to Alice is printed when she joins again.
        assertTrue(host.output().subList(mark, host.output().size()).stream().noneMatch(l -> l.startsWith("[Alice]")));
        claimDaily("Alice");
        // The second claim adds nothing.
        assertEquals(148_750, eco.getBalance(alice));
        // With a 24 h period of 86_400_000 ms, more than 86_000_000 still to wait shows that the
        // claim time from the first run was kept.
        assertTrue(eco.dailyReadyIn(alice, 86_400_000L, System.currentTimeMillis()) > 86_000_000L);
    }
}

/*
 * Runs the admin moderation, simulation, settings and supervision commands through the host and
 * checks their effect on the saved data, the config and the console. The tests share a private
 * setup: act builds a tag from alternating key/value arguments and passes it to ServerShopHandler
 * as the client's screen does, and auctionWithBid sets up two players with one bid-on auction.
 * Config values read when each test instance is built are written back after each test, together
 * with the simulation pause flag, so settings changed in one test do not reach the next.
 */
package com.weltefen.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.HostFixture;
import com.weltefen.WELTEFENRuntime;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.mailbox.MailEntry;
import com.weltefen.network.ServerShopHandler;
import com.weltefen.network.packets.ShopActionC2S.Action;
import com.weltefen.trading.MarketIndex;
import com.weltefen.util.Monascales;

import host.Host;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S11–S14: admin moderation, simulation, settings and supervision commands through the host. */
class AdminMarketTest extends HostFixture {

    private final WELTEFENConfig c = WELTEFENConfig.CONFIG;
    /**
     * Captured when the test instance is built, before any test body changes them, so stop() can
     * restore the values that held at that point.
     */
    private final double tax = c.marketTaxPercent.get(), auctionTax = c.auctionTaxPercent.get(),
            daily = c.dailyReward.get(), rate = c.terminalChipsPerCoin.get();
    private final int simTicks = c.simTickIntervalTicks.get();

    @AfterEach
    void stop() {
        // Cleared here because simPauseHoldsPrices and console commands can leave the simulation
        // paused.
        WELTEFENRuntime.simPaused = false;
        c.marketTaxPercent.set(tax);
        c.auctionTaxPercent.set(auctionTax);
        c.dailyReward.set(daily);
        c.terminalChipsPerCoin.set(rate);
        c.simTickIntervalTicks.set(simTicks);
    }

    /** Sends a shop action as the client's screen does. */
    private void act(String name, Action action, Object... kv) {
        class_2487 t = new class_2487();
        // kv alternates key and value, so it must have an even length; an odd length fails on kv[i
        // + 1].
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // The value's runtime type picks the setter: Integer, Long and UUID each have their
            // own, and any other value is cast to String, so a value of another type fails with a
            // ClassCastException.
            if (v instanceof Integer n) t.method_10569((String) kv[i], n);
            else if (v instanceof Long n) t.method_10544((String) kv[i], n);
            else if (v instanceof UUID u) t.method_25927((String) kv[i], u);
            else t.method_10582((String) kv[i], (String) v);
        }
        ServerShopHandler.handle(player(name), action, t);
    }

    /** A long x1 as the trading tab opens it; the result's message key. */
    private String open(String name, String item, long margin) {
        return data().trading().openPosition(player(name), item, true, 1, margin).messageKey();
    }

    /** Alice and Bob; Bob auctions 3 emeralds (slot 0) and Alice bids 20 on it. */
    private UUID auctionWithBid() {
        host = new Host(run);
        host.line("join Alice");
        host.line("join Bob");
        host.line("give Bob minecraft:emerald 3");
        // Amounts are in cents: the start of 1000 is 10.00 ɱ and the later bid of 2000 is 20.00 ɱ.
        act("Bob", Action.CREATE_AUCTION, "refSlot", 0, "qty", 3, "start", 1000L, "buyout", 0L, "duration", 60);
        // Bob has just created his only auction, so index 0 is that auction.
        UUID id = data().auctions().getPlayerAuctions(player("Bob").method_5667()).get(0).id();
        act("Alice", Action.BID, "id", id, "amount", 2000L);
        // The bid's 2000 cents are held apart from Alice's balance until the auction ends or is
        // removed.
        assertEquals(2000, data().auctions().lockedBids());
        return id;
    }

    /** S11: an offline seller's auction is removed, its items mailed back, the bidder refunded. */
    @Test
    void clearAuctionsMailsItemsAndRefundsTheBid() {
        auctionWithBid();
        UUID bob = player("Bob").method_5667();
        host.line("give Alice minecraft:diamond 5");
        host.line("Alice: /weltefen sell 5 3");
        host.line("leave Bob");

        host.line("/weltefen admin clearauctions Bob");
        assertTrue(host.output().contains("[console] ! 1 enchère(s) retirée(s)."));
        assertEquals(0, data().auctions().size());
        List<MailEntry> mail = data().mailbox().get(bob);
        assertEquals(1, mail.size());
        assertEquals(3, mail.get(0).stack().method_7947());
        assertEquals("weltefen.mail.auction_removed", mail.get(0).reasonKey());
        // Alice is back at her 100 000-cent starting balance, so the 2000-cent bid was refunded in
        // full.
        assertEquals(100_000, data().economy().getBalance(player("Alice").method_5667()));
        assertEquals(1, data().market().size()); // other listings untouched

        host.line("/weltefen admin clearlistings @a");
        assertEquals(0, data().market().size());
        assertEquals(5, data().mailbox().get(player("Alice").method_5667()).get(0).stack().method_7947());
    }

    /** S12: no move while paused, moves again after resume. */
    @Test
    void simPauseHoldsPrices() {
        host = new Host(run);
        // A simulation step every 20 ticks gives several steps in each 1.5 s sleep, so a price
        // that stays the same after resume would mean the steps are not running.
        c.simTickIntervalTicks.set(20);
        host.line("join Alice");
        host.line("give Alice minecraft:diamond 1");
        // Asking the price is what makes the diamond's index exist for the peek below.
        host.line("Alice: /weltefen price");
        MarketIndex idx = data().marketData().peek("minecraft:diamond");
        host.line("/weltefen admin sim pause");
        double before = idx.price();
        host.line("sleep 1.5");
        assertEquals(before, idx.price());
        host.line("/weltefen admin sim resume");
        host.line("sleep 1.5");
        assertNotEquals(before, idx.price());
    }

    /** S13: each setting applies at once and is written to the config file. */
    @Test
    void settingsApplyAndAreSaved() throws Exception {
        host = new Host(run);
        host.line("join Alice");
        host.line("/weltefen admin tax 7.5");
        host.line("/weltefen admin tax auction 3");
        host.line("/weltefen admin daily 42");
        host.line("/weltefen admin terminal rate 2.5");
        host.line("/weltefen admin pool 70");
        assertEquals(7.5, c.marketTaxPercent.get());
        assertEquals(3.0, c.auctionTaxPercent.get());
        assertEquals(2.5, c.terminalChipsPerCoin.get());
        // The pool is set in coins and read back in cents: 70 ɱ is 7 000.
        assertEquals(7_000, data().trading().tradingPool());
        act("Alice", Action.DAILY_CLAIM);
        // The daily reward of 42 ɱ is 4 200 cents on top of the 100 000-cent start.
        assertEquals(104_200, data().economy().getBalance(player("Alice").method_5667()));

        String toml = Files.readString(run.resolve("config/weltefen-common.toml"));
        for (String kv : List.of("marketTaxPercent = 7.5", "auctionTaxPercent = 3.0", "dailyReward = 42.0",
                "terminalChipsPerCoin = 2.5")) assertTrue(toml.contains("\t" + kv + "\n"), kv);
        // 101 % is out of range: the command is refused and the 7.5 set earlier stays.
        host.line("/weltefen admin tax 101");
        assertEquals(7.5, c.marketTaxPercent.get());
    }

    /** S14: info counts, audit total = balances + margins + bids + pending, authority off. */
    @Test
    void infoAndAuditAddUp() {
        auctionWithBid();
        assertEquals("weltefen.trade.opened", open("Bob", "minecraft:diamond", 10_000));
        host.line("/weltefen admin info");
        host.line("/weltefen admin audit");
        host.line("/weltefen admin authority");

        List<String> out = host.output();
        assertTrue(out.contains("[console] Enchères : 1"));
        assertTrue(out.contains("[console] Positions ouvertes : 1"));
        // 2000 started; Alice's 20 is bid, Bob's 100 margin, 0.25 fee went to the sinks.
        String[] labels = {"Soldes", "Marges bloquées", "Enchères bloquées", "Courrier en attente",
                "Total en circulation", "Puits (taxes, frais, funding)"};
        // Two players start with 100 000 each; Alice's 2000 bid and Bob's 10 000 margin and 25 fee
        // (0.25 % of 10 000) leave 187 975 in balances, and 187 975 + 10 000 + 2 000 + 0 gives the
        // 199 975 total.
        long[] cents = {187_975, 10_000, 2_000, 0, 199_975, 25};
        for (int i = 0; i < labels.length; i++) {
            assertTrue(out.contains("[console] " + labels[i] + " : " + Monascales.formatWithSymbol(cents[i])), labels[i]);
        }
        assertTrue(out.contains("[console] ! Pas d'autorité centrale : économie locale."));
    }

    /** S14: halt on the held item refuses new positions on it; a second halt lifts it. */
    @Test
    void haltBlocksNewPositions() {
        host = new Host(run);
        host.line("join Alice");
        host.line("op Alice");
        host.line("give Alice minecraft:diamond 1");
        host.line("Alice: /weltefen admin halt");
        // The halt applies only to the held item's key, so the emerald on the next line still
        // opens.
        assertEquals("weltefen.trade.halted", open("Alice", "minecraft:diamond", 5_000));
        assertEquals("weltefen.trade.opened", open("Alice", "minecraft:emerald", 5_000));

        host.line("Alice: /weltefen admin halt");
        assertEquals("weltefen.trade.opened", open("Alice", "minecraft:diamond", 5_000));
    }
}

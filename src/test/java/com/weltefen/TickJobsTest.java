package com.weltefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltefen.client.ClientActions;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.mailbox.MailEntry;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.trading.MarketIndex;
import com.weltefen.trading.Position;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S17 tick jobs and S20 journal lines, through the host's ticks (`sleep 1` = 20 ticks: each once-a-second job runs exactly once). */
class TickJobsTest extends HostFixture {

    private static final String DIAMOND = "minecraft:diamond";

    @AfterEach
    void stop() {
        WELTEFENConfig c = WELTEFENConfig.CONFIG;
        // CONFIG is shared across tests: each of these is set back to its default.
        c.simTickIntervalTicks.set(100);
        c.fundingIntervalSeconds.set(3600);
        c.auditSnapshotIntervalSeconds.set(300);
    }

    private boolean told(String name, String text) {
        return host.output().stream().anyMatch(l -> l.startsWith("[" + name + "] ") && l.contains(text));
    }

    /** Mail as "reasonKey count" lines. */
    private List<String> mail(String name) {
        return data().mailbox().get(player(name).method_5667()).stream()
                .map((MailEntry m) -> m.reasonKey() + " " + m.stack().method_7947()).sorted().toList();
    }

    /** S17: each second the simulation moves the price (a candle opens) and funding accrues; a crossed liquidation price liquidates with a notice. */
    @Test
    void simulationFundingAndLiquidation() {
        host = new Host(run);
        WELTEFENConfig.CONFIG.simTickIntervalTicks.set(20);
        WELTEFENConfig.CONFIG.fundingIntervalSeconds.set(1); // floored to one run a second by the tick
        host.line("join Alice");
        host.line("op Alice");
        host.line("give Alice " + DIAMOND + " 1");
        // A long at 4x leverage on 10_000 cents (100 ɱ) of margin.
        assertTrue(data().trading().openPosition(player("Alice"), DIAMOND, true, 4, 10_000).success());
        Position pos = data().trading().getPlayerPositions(player("Alice").method_5667()).get(0);
        MarketIndex idx = data().marketData().peek(DIAMOND);
        double opened = idx.price();
        // No candle exists until the simulation has run once.
        assertTrue(idx.candleHistory().isEmpty());

        host.line("sleep 1");
        assertNotEquals(opened, idx.price());
        assertEquals(1, idx.candleHistory().size());
        // 4x leverage on 100 ɱ: 400 ɱ notional, 0.1 % a run, tripled for the only (dominant) side.
        assertEquals(120, pos.accruedFundingCents());
        // Funding collected so far is exactly what the single position accrued.
        assertEquals(120, data().trading().fundingCollected());

        long before = balance("Alice");
        // For a long, 0.9 times the liquidation price lies below it, so the next tick crosses it.
        host.line("Alice: /weltefen admin setprice " + (pos.liquidationPrice() * 0.9));
        host.line("sleep 1");
        assertTrue(data().trading().getPlayerPositions(player("Alice").method_5667()).isEmpty());
        // Liquidation returns nothing: the 100 ɱ margin is simply lost.
        assertEquals(before, balance("Alice"));
        assertTrue(told("Alice", "liquidée, marge perdue : 100,00"));
    }

    /** S17: saved data with an expired listing, a won and an unsold ended auction, loaded by the mod at start. */
    @Test
    void expiredListingAndEndedAuctionsResolve() throws Exception {
        host = new Host(run);
        host.line("join Alice");
        host.line("join Bob");
        host.line("give Alice " + DIAMOND + " 10");
        host.line("give Bob " + DIAMOND + " 1");
        host.line("Alice: /weltefen sell 3 5");
        host.line("Bob: /weltefen sell 1 5");
        UUID alice = player("Alice").method_5667();
        var auctions = data().auctions();
        assertTrue(auctions.createAuction(player("Alice"), 0, 2, 1_000, 0, 5).success());
        UUID won = auctions.getPlayerAuctions(alice).get(0).id();
        assertTrue(auctions.createAuction(player("Alice"), 0, 1, 1_000, 0, 5).success());
        // 10_000 cents (100 ɱ) is what the won auction sells for below.
        assertTrue(auctions.bid(player("Bob"), won, 10_000).success());
        // Stopping writes the saved data file that is edited next.
        host.stop();

        // The saved compound, edited: Alice's listing and both auctions end in the past; Bob's listing is not due.
        Path file = run.resolve("world/data/" + WELTEFENSavedData.DATA_NAME + ".dat");
        class_2487 root = class_2487.readFile(file);
        // 10 is the NBT compound tag type, the element type of these lists.
        var listings = root.method_10562("market").method_10554("listings", 10);
        for (int i = 0; i < listings.size(); i++) {
            // 1 ms after the epoch, long past. Bob's listing keeps its real expiry.
            if (listings.method_10602(i).method_25926("seller").equals(alice)) listings.method_10602(i).method_10544("expires", 1L);
        }
        var list = root.method_10562("auctions").method_10554("auctions", 10);
        for (int i = 0; i < list.size(); i++) list.method_10602(i).method_10544("ends", 1L);
        root.writeFile(file);

        host = new Host(run);
        host.line("join Alice");
        host.line("join Bob");
        // Still two listings after loading: expiry is resolved by the tick, not at load.
        assertEquals(2, data().market().size());
        host.line("sleep 1");
        assertEquals(1, data().market().size());
        assertEquals(0, data().auctions().size());
        // Sorted lines: Alice gets back the 3 listed diamonds and the unsold 1, and Bob gets the 2
        // he won.
        assertEquals(List.of("weltefen.mail.auction_unsold 1", "weltefen.mail.listing_expired 3"), mail("Alice"));
        assertEquals(List.of("weltefen.mail.auction_won 2"), mail("Bob"));
        // The 10_000 cent sale less 10 % tax gives 9_000 to Alice and 1_000 in taxCollected.
        assertEquals(100_000 + 9_000, balance("Alice")); // 100 ɱ less the 10 % auction tax
        assertEquals(100_000 - 10_000, balance("Bob"));
        assertEquals(1_000, data().auctions().taxCollected());
        assertTrue(told("Alice", "Offre expirée : Diamond"));
        assertTrue(told("Alice", "Enchère invendue : Diamond"));
        assertTrue(told("Alice", "Enchère vendue : Diamond, +90,00"));
        assertTrue(told("Bob", "Enchère remportée : 2 x Diamond"));
    }

    /** S20 + S17: a /pay and a market buy from the shop screen each leave one line, flushed by the tick with a snapshot. */
    @Test
    void payAndMarketBuyAreJournalled() throws Exception {
        host = new Host(run);
        WELTEFENConfig.CONFIG.auditSnapshotIntervalSeconds.set(1);
        host.line("client Alice");
        host.line("join Bob");
        host.line("give Bob " + DIAMOND + " 5");
        // 5 diamonds at 2 ɱ each, so buying 2 costs 400 cents.
        host.line("Bob: /weltefen sell 5 2");
        host.line("Alice: /pay Bob 12.5");
        UUID listing = data().market().getPlayerListings(player("Bob").method_5667()).get(0).id();
        ClientActions.buyListing(listing, 2, "", 0, 0); // what the market tab sends on a click
        // Taken before the tick that flushes the journal.
        Path file = WELTEFENLog.path();
        host.line("sleep 1");

        List<JsonObject> lines = Files.readAllLines(file).stream()
                .map(l -> JsonParser.parseString(l).getAsJsonObject()).toList();
        String alice = player("Alice").method_5667().toString();
        List<JsonObject> mine = lines.stream()
                .filter(o -> o.has("actor") && o.get("actor").getAsString().equals(alice)).toList();
        // Journal order follows the order of the actions: pay first, then buy.
        assertEquals(List.of("PAY", "MARKET_BUY"), mine.stream().map(o -> o.get("type").getAsString()).toList());
        assertEquals(1250, mine.get(0).get("amount").getAsLong());
        assertEquals(2, mine.get(1).get("qty").getAsInt());
        assertEquals(400, mine.get(1).get("cost").getAsLong());
        assertEquals(100_000 - 1_250 - 400, balance("Alice"));
        // 5 listed less the 2 bought.
        assertEquals(3, data().market().get(listing).quantity());
        // The snapshot is queued after that second's flush: it reaches the file with the next one, or at stop.
        host.stop();
        assertTrue(Files.readAllLines(file).stream().anyMatch(l -> l.contains("\"type\":\"SNAPSHOT\"")));
    }
}

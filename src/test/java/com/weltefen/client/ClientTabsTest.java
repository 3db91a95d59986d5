package com.weltefen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.HostFixture;
import com.weltefen.WELTEFENRuntime;
import com.weltefen.config.WELTEFENConfig;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Shop screen tabs G3-G6 driven through the host as Alice's client (480x287 window). Grid tabs: tab n at
 * (172+27n, 40), grid cell i at (168+18i, 85), hotbar slot i at (168+18i, 265), action row at y 160.
 * Trading and leaderboard: tab n at (80+27n, 30); stats: tab n at (50+27n, 90).
 */
class ClientTabsTest extends HostFixture {

    private final WELTEFENConfig c = WELTEFENConfig.CONFIG;
    private int auctionHold;
    private int positionHold;
    private int candleSeconds;

    @BeforeEach
    void startAndKeepConfig() {
        start();
        // The config is one static instance, so values a test changes are kept here and put back
        // afterwards.
        auctionHold = c.auctionMinHoldSeconds.get();
        positionHold = c.minPositionHoldSeconds.get();
        candleSeconds = c.candleDurationSeconds.get();
    }

    @AfterEach
    void restoreConfig() {
        c.auctionMinHoldSeconds.set(auctionHold);
        c.minPositionHoldSeconds.set(positionHold);
        c.candleDurationSeconds.set(candleSeconds);
        // The pause is a static flag too, and the trading test sets it.
        WELTEFENRuntime.simPaused = false;
    }

    private void run(String... lines) {
        for (String line : lines) host.line(line);
    }

    /**
     * Runs the lines, lets the replies arrive, then returns what one frame of the screen shows (a switch
     * between a grid tab and a roomy one replays a 180 ms entrance: the caller waits it out first).
     */
    private String screen(String... lines) {
        run(lines);
        run("sleep 0.1");
        // Only the lines of this one "screen" command are returned.
        int from = host.output().size();
        run("screen");
        // Amounts are spaced with no-break spaces: read them as plain spaces.
        return String.join("\n", host.output().subList(from, host.output().size())).replaceAll("[\u00A0\u202F]", " ");
    }

    private void backspaces(int n) {
        for (int i = 0; i < n; i++) run("key backspace");
    }

    @Test
    void auctionsStartBidBuyoutAndCancel() {
        // Bob plays the client first: one auction from a slot, one with a buyout as the client sends it.
        run("client Bob", "give Bob minecraft:diamond 5", "give Bob minecraft:emerald 3", "Bob: /marche", "sleep 0.1");
        // 226 40 is tab 2 (172 + 27 × 2). Hotbar slot 0 holds the diamonds, and the typed 50 is
        // the start price.
        String s = screen("click 226 40", "sleep 0.1", "click 168 265", "click 170 160", "type 50", "click 260 160");
        assertTrue(s.contains("✔ Auction created: 5 x"), s);
        // The emerald auction goes through ClientActions directly. Its 8000 is the buyout Alice
        // pays later (95 000 − 87 000).
        class_310.method_1551().hostRun(() -> ClientActions.createAuction(1, 3, 2000, 8000, 60, "", 0));
        run("sleep 0.1", "leave Bob");

        run("client Alice", "give Alice minecraft:gold_ingot 4", "Alice: /marche", "sleep 0.1", "click 226 40");
        s = screen("click 168 85", "click 170 160");
        assertTrue(s.contains("field 160,152 50x16 \"50.0\" hint \"Bid\""), s);
        // Four backspaces clear the prefilled "50.0".
        backspaces(4);
        assertTrue(screen("type 10", "click 240 160").contains("✖ Bid too low"));
        run("click 170 160");
        // Two backspaces clear the refused "10". The 50 bid then takes 5 000 off Alice's balance.
        backspaces(2);
        assertTrue(screen("type 50", "click 240 160").contains("✔ Bid placed."));
        assertEquals(95_000, balance("Alice"));

        // The search keeps the emeralds only; that auction has a buyout.
        s = screen("click 200 66", "type emer");
        // Nothing at 178,77 means the second cell stays empty.
        assertTrue(s.contains("text 160,77 [minecraft:emerald]") && !s.contains("text 178,77"), s);
        assertTrue(screen("click 168 85").contains("button 268,152 52x16 \"Buyout\""));
        assertTrue(screen("click 290 160").contains("✔ Bought out."));
        // Clearing the four letters of "emer" brings back the other auctions.
        run("click 200 66");
        backspaces(4);
        assertEquals(87_000, balance("Alice"));
        assertEquals(107_200, balance("Bob"), "Bob paid 80 less the 10 % auction tax");

        // Alice's own auction: cancel is held back a minute, then allowed.
        assertTrue(screen("click 168 265", "click 170 160", "type 5", "click 260 160").contains("✔ Auction created: 4 x"));
        // Her auction is cell 1 beside Bob's diamonds. On her own auction, the button at 240 160
        // cancels.
        s = screen("click 186 85", "click 240 160");
        assertTrue(s.contains("✖ You can cancel in"), s);
        c.auctionMinHoldSeconds.set(0);
        assertTrue(screen("click 240 160").contains("✔ Auction cancelled."));
        // Only Bob's diamond auction is left.
        assertEquals(1, data().auctions().size());
        // The emeralds bought out and the gold taken back wait in Alice's mail.
        run("Alice: /weltefen claim", "inv Alice");
        String out = String.join("\n", host.output());
        assertTrue(out.contains(": 4 minecraft:gold_ingot") && out.contains("3 minecraft:emerald"), out);
    }

    @Test
    void tradingQuotesPositionsChartAndHelp() throws Exception {
        c.minPositionHoldSeconds.set(0);
        c.candleDurationSeconds.set(5);
        long firstCandle = System.nanoTime();
        // While paused, prices move only by setprice. The select lines point it at the diamond,
        // then the gold.
        run("/weltefen admin sim pause", "join Bob", "op Bob", "give Bob minecraft:diamond 1",
                "give Bob minecraft:gold_ingot 1", "Bob: /weltefen admin setprice 100", "select Bob 1",
                "Bob: /weltefen admin setprice 40", "select Bob 0");
        run("client Alice", "Alice: /marche", "sleep 0.1");
        // Quotes by value, then by change (gold unchanged, diamond -16.7 %).
        String s = screen("click 253 40", "sleep 0.2");
        assertTrue(s.contains("text 92,80 100,00 ɱ") && s.contains("text 92,98 40,00 ɱ"), s);
        s = screen("click 80 60");
        assertTrue(s.contains("Sort: Change") && s.contains("text 92,80 40,00 ɱ"), s);
        // My positions (none yet: by value), then the diamond row; a margin of 100 kept while it
        // turns short x2.
        s = screen("click 80 60", "click 100 80", "click 230 250", "type 100", "click 179 254", "click 98 254",
                "click 340 250");
        assertTrue(s.contains("✔ SHORT x2 opened on Diamond.") && s.contains("SHORT x2"), s);
        assertEquals(89_950, balance("Alice"), "margin 100 + fee 0.25 % of 200");
        // Close it from its detail card.
        assertTrue(screen("click 250 198").contains("Close position"));
        assertTrue(screen("click 300 158").contains("✔ Position closed."));
        // The margin comes back less a second fee on closing: 89 950 + 10 000 − 50 = 99 900.
        assertEquals(99_900, balance("Alice"));
        // The form keeps its values, so two more shorts of the same size open.
        run("click 340 250", "sleep 0.1", "click 340 250");
        s = screen();
        assertTrue(s.contains("text 202,195 SHORT x2") && s.contains("text 202,205 SHORT x2"), s);
        assertTrue(screen("click 370 187").contains("✔ 2 position(s) closed."));
        // Each of the two costs 50 to open and 50 to close: 99 900 − 200 = 99 700.
        assertEquals(99_700, balance("Alice"));

        // A second candle after 5 s: the whole chart spans 100..130; dragged one candle back, 100..120.
        long wait = 5_100 - (System.nanoTime() - firstCandle) / 1_000_000;
        if (wait > 0) run("sleep " + wait / 1000.0);
        run("Bob: /weltefen admin setprice 130", "sleep 1.1");
        s = screen();
        assertTrue(s.contains("text 370,91 130,00") && s.contains("text 370,168 100,00"), s);
        assertTrue(screen("drag 300 120 310 120").contains("text 370,91 120,00"));
        // Zoom: the wheel over the chart widens the candles.
        BufferedImage before = shot("a.png");
        run("scroll 300 120 3");
        // Arrays.toString is needed because assertNotEquals on two int arrays would compare
        // references.
        assertNotEquals(Arrays.toString(chartPixels(before)), Arrays.toString(chartPixels(shot("b.png"))));

        // Help overlay: opens on "?", closes on any click.
        assertTrue(screen("click 400 10").contains("Help: Trading"));
        assertFalse(screen("click 100 150").contains("Help: Trading"));
    }

    private BufferedImage shot(String name) throws Exception {
        run("shot " + name);
        return ImageIO.read(run.resolve(name).toFile());
    }

    private static int[] chartPixels(BufferedImage image) {
        // GUI coordinates are doubled to reach shot pixels: the 200x78 area at 202,100. The scan
        // size is the area's width.
        return image.getRGB(2 * 202, 2 * 100, 2 * 200, 2 * 78, null, 0, 2 * 200);
    }

    @Test
    void statsTilesDailyRewardAndMail() {
        // The diamonds listed and then cleared come back as mail for the stats tab to claim.
        run("client Alice", "give Alice minecraft:diamond 2", "Alice: /weltefen sell 2 10",
                "/weltefen admin clearlistings Alice", "Alice: /marche", "sleep 0.1");
        // The first frame with the stats claims the mail.
        String s = screen("click 280 40", "sleep 0.2");
        assertTrue(s.contains("text 65,122 Daily reward") && s.contains("text 47,140 +500,00 ɱ")
                && s.contains("text 165,168 History"), s);
        s = screen();
        assertTrue(s.contains("✔ Mail claimed: 1 item(s)."), s);
        run("inv Alice");
        assertTrue(host.output().contains("[console] Alice slot 0: 2 minecraft:diamond (held)"));
        s = screen("click 80 130");
        assertTrue(s.contains("✔ Daily reward: +500,00 ɱ") && s.contains("text 47,140 24h 0m"), s);
        assertTrue(screen("click 80 130").contains("✖ Next reward in 24h 0m."));
        // 100 000 plus the 50 000 reward.
        assertEquals(150_000, balance("Alice"));
    }

    @Test
    void leaderboardCyclesCategories() {
        // Alice's click on cell 0 buys from Bob's listing. That sale ranks Bob among the sellers
        // and Diamond among the traded items.
        run("join Bob", "give Bob minecraft:diamond 3", "Bob: /weltefen sell 3 10", "/weltefen admin eco give Bob 500",
                "client Alice", "Alice: /marche", "sleep 0.1", "click 168 85", "sleep 0.1");
        String s = screen("click 307 40", "sleep 0.2");
        assertTrue(s.contains("button 72,50 158x16 \"Richest\"") && s.contains("text 98,84 Bob"), s);
        // The button at 150 58 steps through the four categories and back to the first.
        s = screen("click 150 58");
        assertTrue(s.contains("\"Top traders\"") && s.contains("0,00 ɱ"), s);
        s = screen("click 150 58");
        assertTrue(s.contains("\"Top sellers\"") && s.contains("text 98,84 Bob") && s.contains("text 390,84 1"), s);
        s = screen("click 150 58");
        assertTrue(s.contains("\"Most traded\"") && s.contains("text 98,84 Diamond"), s);
        s = screen("click 150 58");
        assertTrue(s.contains("\"Richest\"") && s.contains("text 98,84 Bob"), s);
    }
}

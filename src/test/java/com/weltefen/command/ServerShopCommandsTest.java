/*
 * Runs the admin server-shop commands through the host's console and an op player, and checks the
 * catalogue, the daily caps and the rotation that ServerShopManager holds in the saved data.
 * start() gives Alice op and one diamond in slot 0, so the held-item commands have something to
 * act on, while slot 1 stays empty for the refusal cases. The two daily-cap settings are read when
 * each test instance is built and restored after each test. Amounts are compared in cents, using
 * Monascales to format or convert them.
 */
package com.weltefen.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.HostFixture;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.servershop.ServerShopCategory;
import com.weltefen.servershop.ServerShopEntry;
import com.weltefen.servershop.ServerShopManager;
import com.weltefen.util.BaseValues;
import com.weltefen.util.Monascales;

import host.Host;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S15: /weltefen admin shop … through the host's console and an op's commands. */
class ServerShopCommandsTest extends HostFixture {

    private final WELTEFENConfig c = WELTEFENConfig.CONFIG;
    /**
     * Read before any test body runs, so stop() can write back the values that held then;
     * serverCapAppliesFromResetDay changes both.
     */
    private final double cap = c.shopServerDailyCoins.get(), percent = c.shopServerDailyPercent.get();

    @AfterEach
    void stop() {
        c.shopServerDailyCoins.set(cap);
        c.shopServerDailyPercent.set(percent);
    }

    private ServerShopManager shop() {
        // Looked up on each call rather than kept, so every check reads the manager that the
        // server currently holds.
        return WELTEFENSavedData.get(host.server()).serverShop();
    }

    private void start() {
        host = new Host(run);
        host.line("join Alice");
        host.line("op Alice");
        host.line("give Alice minecraft:diamond 1");
    }

    private boolean printed(String line) {
        // Matches a whole output line exactly, so the expected text must include the "[console] "
        // or "[Alice] " prefix.
        return host.output().contains(line);
    }

    /** seed from the base values (once), list with and without category, info with the live quote. */
    @Test
    void seedListAndInfo() {
        start();
        // Only items whose base price is at most SEED_MAX_PRICE are seeded, so the expected size
        // is counted with the same filter.
        long seedable = BaseValues.knownKeys().stream()
                .filter(k -> BaseValues.basePriceFor(k) <= ServerShopManager.SEED_MAX_PRICE).count();
        host.line("/weltefen admin shop seed");
        assertEquals(seedable, shop().size());
        // A second seed adds nothing and reports how many items the catalogue already holds.
        host.line("/weltefen admin shop seed");
        assertTrue(printed("[console] ! Le catalogue contient déjà " + seedable + " objets."));

        host.line("/weltefen admin shop list");
        assertTrue(printed("[console] ! Liste coupée à 40 lignes."));
        assertTrue(printed("[console] ! 40 affiché(s) sur " + seedable + "."));
        host.output().clear();
        host.line("/weltefen admin shop list ores");
        // Catalogue rows are the output lines holding " / "; the clear() above keeps rows from the
        // first list out of the count.
        List<String> rows = host.output().stream().filter(l -> l.contains(" / ")).toList();
        long ores = shop().all().stream().filter(e -> e.category() == ServerShopCategory.ORES).count();
        assertEquals(ores, rows.size());
        assertTrue(rows.stream().allMatch(l -> l.contains("[ores]")));
        assertTrue(printed("[console] ! " + ores + " affiché(s) sur " + seedable + "."));

        host.line("Alice: /weltefen admin setprice 200");
        host.line("Alice: /weltefen admin shop infoheld");
        // With the price set to 200 ɱ (20 000 cents), a 12 % spread gives 20 000 × 0.88 = 17 600
        // for the buyback and 20 000 × 1.12 = 22 400 for the sale.
        assertTrue(printed("[Alice] Rachat " + Monascales.formatWithSymbol(17_600) + ", vente "
                + Monascales.formatWithSymbol(22_400) + ", écart 12%"));
    }

    /** add / addheld / remove / removeheld and every set field, with their refusals. */
    @Test
    void catalogueEdits() {
        start();
        host.line("/weltefen admin shop add minecraft:diamond food");
        assertEquals(ServerShopCategory.FOOD, shop().entry("minecraft:diamond").category());
        host.line("/weltefen admin shop add minecraft:diamond");
        assertTrue(printed("[console] ! minecraft:diamond est déjà au catalogue."));
        host.line("Alice: /weltefen admin shop removeheld");
        assertFalse(shop().contains("minecraft:diamond"));
        host.line("Alice: /weltefen admin shop removeheld");
        assertTrue(printed("[Alice] ! minecraft:diamond n'est pas au catalogue."));
        host.line("Alice: /weltefen admin shop addheld");
        // addheld with no category gives the diamond ORES, not the FOOD given by the earlier add.
        assertEquals(ServerShopCategory.ORES, shop().entry("minecraft:diamond").category());
        // The key is given without its namespace and still removes minecraft:diamond.
        host.line("/weltefen admin shop remove diamond");
        assertFalse(shop().contains("minecraft:diamond"));
        host.line("select Alice 1");
        // Slot 1 is empty, so addheld is refused before it reads the category.
        host.line("Alice: /weltefen admin shop addheld ores");
        assertTrue(printed("[Alice] ! Tiens un objet en main."));

        host.line("/weltefen admin shop add minecraft:emerald");
        for (String set : List.of("spread 0.2", "depth 0.5", "demand 77", "perplayer 7", "stock 9",
                "buys false", "sells false", "category redstone")) {
            host.line("/weltefen admin shop set minecraft:emerald " + set);
        }
        ServerShopEntry e = shop().entry("minecraft:emerald");
        assertEquals(0.2, e.spread());
        assertEquals(0.5, e.depth());
        assertEquals(77, e.dailyDemand());
        assertEquals(7, e.perPlayerDaily());
        assertEquals(9, e.dailyStock());
        assertFalse(e.buysFromPlayers());
        assertFalse(e.sellsToPlayers());
        assertEquals(ServerShopCategory.REDSTONE, e.category());
    }

    /** servercap / serverpercent are saved and take effect at the next shop day (resetday). */
    @Test
    void serverCapAppliesFromResetDay() throws Exception {
        start();
        host.line("/weltefen admin shop resetday");
        assertEquals(Monascales.toCents(cap), shop().serverCapToday());
        host.line("/weltefen admin shop servercap 1234");
        host.line("/weltefen admin shop serverpercent 0");
        String toml = Files.readString(run.resolve("config/weltefen-common.toml"));
        assertTrue(toml.contains("shopServerDailyCoins = 1234.0"));
        assertTrue(toml.contains("shopServerDailyPercent = 0.0"));
        // New settings are saved at once but leave today's cap alone until the next resetday.
        assertEquals(Monascales.toCents(cap), shop().serverCapToday());

        host.line("/weltefen admin shop resetday");
        assertEquals(123_400, shop().serverCapToday());
        host.line("/weltefen admin eco give Alice 99000");
        host.line("/weltefen admin shop serverpercent 10"); // 10 % of 100 000 is above the 1 234 floor
        host.line("/weltefen admin shop resetday");
        // Alice now holds the only balance, 1 000 + 99 000 = 100 000 ɱ; 10 % of it is 10 000 ɱ,
        // which is 1 000 000 cents and is above the 123 400 floor.
        assertEquals(1_000_000, shop().serverCapToday());
    }

    /** calibrate reports the proposed demand; calibrate apply stores it (quota a third, stock half). */
    @Test
    void calibrateReportsThenApplies() {
        start();
        host.line("/weltefen admin shop add minecraft:diamond");
        // One item: the budget is the server floor, 6 000, over a selling price of 134.40: 45 units.
        host.line("/weltefen admin shop calibrate");
        assertTrue(printed("[console]   minecraft:diamond : 33 -> 45"));
        // calibrate alone only reports, so the stored demand stays at 33.
        assertEquals(33, shop().entry("minecraft:diamond").dailyDemand());
        host.line("/weltefen admin shop calibrate apply");
        ServerShopEntry e = shop().entry("minecraft:diamond");
        assertEquals(45, e.dailyDemand());
        // 45 / 3 gives 15 for the per-player quota, and 45 / 2 rounds down to 22 for the stock.
        assertEquals(15, e.perPlayerDaily());
        assertEquals(22, e.dailyStock());
        host.line("/weltefen admin shop calibrate");
        // After apply the stored demand matches the proposal, so no item needs a change.
        assertTrue(printed("[console] ! 0 objet(s) à modifier. Relancer avec apply pour appliquer."));
    }

    /** G2's daily rotation: each slice holds about a third of the catalogue, and the buy and sell slices are independent draws. */
    @Test
    void buyAndSellRotationsAreIndependent() {
        start();
        host.line("/weltefen admin shop seed");
        ServerShopManager shop = shop();
        long now = System.currentTimeMillis();
        // The first rollover sets a base day, and each loop step then moves one day ahead (86 400
        // 000 ms).
        shop.rollover(now);
        int items = 0, buy = 0, sell = 0, both = 0;
        for (int day = 1; day <= 60; day++) {
            shop.rollover(now + day * 86_400_000L);
            for (ServerShopEntry e : shop.all()) {
                items++;
                if (shop.buysToday(e)) buy++;
                if (shop.sellsToday(e)) sell++;
                if (shop.buysToday(e) && shop.sellsToday(e)) both++;
            }
        }
        assertEquals(1 / 3.0, buy / (double) items, 0.05);
        assertEquals(1 / 3.0, sell / (double) items, 0.05);
        // If the two draws are independent, about a third of the items bought on a day are also
        // sold that day, so both / buy stays near 1/3. A looser margin is allowed because fewer
        // items are counted here.
        assertEquals(1 / 3.0, both / (double) buy, 0.08, both + " of " + buy);
    }
}

package com.weltefen.servershop;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.util.BaseValues;
import com.weltefen.util.InventoryUtil;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.Monascales;
import com.weltefen.util.OpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

/**
 * The server's own shop — a catalog auto-seeded from {@link BaseValues} plus admin
 * edits. Each day a rotating share of the catalog buys or sells; per-player quotas,
 * daily stock and a per-player earnings cap limit how much can move through it.
 *
 * <p>Persistence: {@link WELTEFENSavedData}, mutated in place, marked dirty.
 */
public final class ServerShopManager {

    /** Length of one shop day (24 h). */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Every mutation in this class calls state.method_80() so the change is persisted.
     */
    private final WELTEFENSavedData state;

    /** Catalog keyed by item id. */
    private final Map<String, ServerShopEntry> catalog = new HashMap<>();

    // --- Per-day server-side counters (reset by rollover) ----------------
    /** Per item: units the server bought from players today. */
    private final Map<String, Integer> boughtToday = new HashMap<>();
    /** Per item: units the server sold to players today (capped by stock). */
    private final Map<String, Integer> soldToday = new HashMap<>();
    /** Per (player, item): units sold to the server today, for the per-player cap. */
    private final Map<UUID, Map<String, Integer>> playerSoldToday = new HashMap<>();
    /** Per player: cents earned selling to the server (carried over and forgiven on rollover). */
    private final Map<UUID, Long> earnedToday = new HashMap<>();

    /**
     * 0 means no shop day has started yet. rollover(), resetIn() and forceNewDay() all branch on
     * this value.
     */
    private long dayStart = 0L;
    private boolean autoSeeded = false;

    /** Fraction of the catalog that buys or sells on a given day. */
    private static final double DAILY_SHARE = 1.0 / 3.0;
    /** Items with a base price above this won't auto-seed. */
    public static final double SEED_MAX_PRICE = 750.0;

    public ServerShopManager(WELTEFENSavedData state) {
        this.state = state;
    }

    // ---- Day rollover ----

    public void rollover(long now) {
        // Seed the catalog the first time the shop is touched.
        if (!autoSeeded) {
            // The flag is set before seeding, so seeding runs at most once per saved world even
            // when the catalog is empty afterwards.
            autoSeeded = true;
            seedFromVanilla();
            state.method_80();
        }
        // The first call only anchors the day and fixes the server cap. No counters are reset.
        if (dayStart == 0L) {
            dayStart = now;
            serverCapToday = computeServerCap();
            state.method_80();
            return;
        }
        if (now - dayStart < DAY_MS) return;
        // Several missed days are handled in one step, and dayStart stays aligned to the original
        // grid. Example: dayStart 0 and now 2.5 days later gives jumps 2, so dayStart moves to 2
        // days.
        long jumps = (now - dayStart) / DAY_MS;
        dayStart += jumps * DAY_MS;
        boughtToday.clear();
        soldToday.clear();
        playerSoldToday.clear();
        serverEarnedToday = 0L;
        serverCapToday = computeServerCap();
        // Each elapsed day forgives one cap's worth of earnings; whatever is
        // left carries over, but never more than carryOverDays() caps.
        long cap = Math.max(0L, earningsCapCents());
        // Example with a cap of 100000 cents, 3 carry-over days and 1 jump: a player who earned
        // 350000 keeps 250000, since the limit is 300000. A player who earned 80000 is removed.
        // With a cap of 0, maxCarry is 0, so every entry is removed.
        long forgiven = cap * Math.max(1L, jumps);
        long maxCarry = cap * carryOverDays();
        // Entries whose value drops to 0 or below are removed, so only players with remaining
        // carry-over stay in the map.
        earnedToday.entrySet().removeIf(e -> {
            long rest = Math.min(e.getValue() - forgiven, maxCarry);
            if (rest <= 0) return true;
            e.setValue(rest);
            return false;
        });
        state.method_80();
        WELTEFENLog.event("SHOP_DAY_RESET").num("jumps", jumps).emit();
    }

    /** @return epoch-millis of the current shop day's start, 0 if no day has started yet. */
    public long dayStart() { return dayStart; }

    /** Admin trigger for an early rollover. Resets caps as if the day just ended. */
    public void forceNewDay(long now) {
        // Push the day start back so the next rollover() call sees an elapsed cycle.
        if (dayStart != 0L) dayStart = now - DAY_MS;
        // When no day has started yet, this only anchors the first day, exactly like a plain
        // rollover().
        rollover(now);
    }

    /** @return millis until the next rollover, or {@link #DAY_MS} if no day has started yet. */
    public long resetIn(long now) {
        if (dayStart == 0L) return DAY_MS;
        // Clamped at 0 because rollover() may not have run yet after the day boundary passed.
        return Math.max(0L, dayStart + DAY_MS - now);
    }

    // ---- Catalog ----

    public ServerShopEntry entry(String itemKey) { return catalog.get(itemKey); }
    public boolean contains(String itemKey) { return catalog.containsKey(itemKey); }
    public int size() { return catalog.size(); }

    /** A stable (per day and side) 1/3 slice of the catalog buys or sells on any given shop day. */
    private boolean inRotation(String itemKey, char side) {
        // The rotation depends only on the day index and the key, so it is stable across restarts
        // and changes at each rollover.
        long day = dayStart / DAY_MS;
        // Mixing in the side character, spread over the whole word, gives the buy slice and the sell
        // slice independent draws, so an item can be in either, both or neither.
        long h = (itemKey.hashCode() * 0x9E3779B97F4A7C15L) ^ (day * 0xC2B2AE3D27D4EB4FL) ^ (side * 0xD6E8FEB86659FD93L);
        h ^= h >>> 33; h *= 0xFF51AFD7ED558CCDL; h ^= h >>> 33;
        // The top 53 bits form a uniform double in [0,1). About a third of the items pass for each
        // side.
        return (h >>> 11) / (double) (1L << 53) < DAILY_SHARE;
    }

    /** True if the item is in today's buy-from-players rotation and its direction is enabled. */
    public boolean buysToday(ServerShopEntry e) {
        return e.buysFromPlayers() && inRotation(e.itemKey(), 'b');
    }

    /** True if the item is in today's sell-to-players rotation and its direction is enabled. */
    public boolean sellsToday(ServerShopEntry e) {
        return e.sellsToPlayers() && inRotation(e.itemKey(), 's');
    }

    public List<ServerShopEntry> all() {
        List<ServerShopEntry> out = new ArrayList<>(catalog.values());
        // Sorted by key so listings come out in a stable order, independent of HashMap iteration.
        out.sort((a, b) -> a.itemKey().compareTo(b.itemKey()));
        return out;
    }

    public ServerShopEntry put(ServerShopEntry e) {
        catalog.put(e.itemKey(), e);
        state.method_80();
        return e;
    }

    public boolean remove(String itemKey) {
        boolean had = catalog.remove(itemKey) != null;
        if (had) state.method_80();
        return had;
    }

    /**
     * Seed every known item from {@link BaseValues} whose base price is at most
     * {@link #SEED_MAX_PRICE}. Does nothing if the catalog already has entries.
     */
    public int seedFromVanilla() {
        // Only an empty catalog is seeded, so admin removals stick.
        if (!catalog.isEmpty()) return 0;
        int added = 0;
        for (String key : BaseValues.knownKeys()) {
            // Keys that don't resolve to an item are skipped, so every seeded entry can actually
            // be traded.
            if (ItemKeys.itemFromKey(key) == null) continue;
            if (BaseValues.basePriceFor(key) > SEED_MAX_PRICE) continue;
            put(defaultEntryFor(key, BaseValues.basePriceFor(key)));
            added++;
        }
        WELTEFENLog.event("SHOP_SEED").num("items", added).emit();
        return added;
    }

    /**
     * Generic defaults derived from base value.
     *
     * <ul>
     *   <li>Daily demand scales inversely with base price, clamped to 8..4096;
     *       per-player quota is a quarter of it, daily stock half.</li>
     *   <li>Spread is 0.07 below 10, 0.09 below 100 and 0.12 from 100 up.</li>
     *   <li>Depth is 0.30.</li>
     * </ul>
     */
    public static ServerShopEntry defaultEntryFor(String itemKey, double basePrice) {
        // Example: a base price of 5 gives demand 800, per-player 200, stock 400 and spread 0.07.
        // A base price of 0.1 is raised to 0.25, which gives 16000, clamped to 4096.
        int demand = (int) Math.round(4000.0 / Math.max(0.25, basePrice));
        demand = Math.max(8, Math.min(4096, demand));
        int perPlayer = Math.max(4, demand / 4);
        int stock = Math.max(8, demand / 2);
        // Pricier goods get a wider spread.
        double spread = basePrice >= 100 ? 0.12 : basePrice >= 10 ? 0.09 : 0.07;
        return new ServerShopEntry(itemKey, categoryFor(itemKey), spread,
            demand, perPlayer, stock, 0.30);
    }

    /** Category by item path keywords. */
    public static ServerShopCategory categoryFor(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        // Only the path after the first ':' is matched, so the namespace cannot trigger a
        // category.
        String n = k.contains(":") ? k.substring(k.indexOf(':') + 1) : k;
        // Only metal and gem storage blocks count as ORES. Other "_block" names fall through to
        // the checks below.
        boolean metalBlock = n.endsWith("_block") && (n.contains("diamond")
            || n.contains("gold") || n.contains("iron") || n.contains("netherite")
            || n.contains("emerald"));
        // Checks run in order and the first match wins. Reordering them changes categories, for
        // example anything with "apple" before the FOOD check.
        if (metalBlock || n.contains("ingot") || n.contains("_ore") || n.contains("scrap")
                || n.contains("debris") || n.equals("diamond") || n.equals("emerald")
                || n.equals("coal") || n.equals("quartz") || n.equals("lapis_lazuli")
                || n.equals("amethyst_shard")) return ServerShopCategory.ORES;
        if (n.equals("redstone") || n.contains("repeater") || n.contains("comparator")
                || n.contains("piston") || n.contains("observer") || n.contains("hopper"))
            return ServerShopCategory.REDSTONE;
        if (n.equals("wheat") || n.contains("seeds") || n.equals("sugar_cane") || n.contains("carrot")
                || n.contains("potato") || n.contains("beetroot") || n.contains("melon")
                || n.contains("pumpkin") || n.contains("bamboo") || n.contains("kelp"))
            return ServerShopCategory.FARMING;
        if (n.equals("bread") || n.contains("apple") || n.contains("stew") || n.contains("cooked")
                || n.contains("honey") || n.contains("cake") || n.contains("pie")) return ServerShopCategory.FOOD;
        if (n.contains("log") || n.contains("plank") || n.equals("cobblestone") || n.equals("stone")
                || n.equals("dirt") || n.equals("sand") || n.equals("glass") || n.equals("obsidian")
                || n.contains("brick") || n.contains("concrete") || n.contains("terracotta"))
            return ServerShopCategory.BUILDING;
        if (n.contains("pearl") || n.contains("rod") || n.contains("tear") || n.contains("star")
                || n.contains("totem") || n.contains("gunpowder") || n.equals("string")
                || n.equals("leather") || n.contains("slime") || n.contains("shell")
                || n.contains("membrane") || n.contains("prismarine") || n.contains("bone")
                || n.contains("ender")) return ServerShopCategory.MOB_DROPS;
        return ServerShopCategory.MISC;
    }

    // ---- Pricing ----

    private double reference(String itemKey, long now) {
        // getOrCreate means that pricing an item with no market history creates a market record
        // for it.
        return state.marketData().getOrCreate(itemKey, now).price();
    }

    /**
     * Price the server pays for the next unit this shop day, given {@code alreadyFilled}
     * units earlier in the same day. The price drops linearly with the day's fill, by up
     * to {@code depth} once {@code dailyDemand} is reached. Capped at one cent below
     * {@link #sellToPlayerCents} (never under one cent) so the shop can't be flipped.
     */
    public long buyFromPlayerCents(ServerShopEntry e, long now, int alreadyFilled) {
        double ref = reference(e.itemKey(), now);
        // A dailyDemand of 0 or less disables the slide, and the fill level stops growing once
        // demand is reached.
        double fill = e.dailyDemand() <= 0 ? 0.0
            : Math.min(1.0, (double) alreadyFilled / e.dailyDemand());
        // Example: ref 10, spread 0.1, depth 0.3, half filled gives factor 0.9 × 0.85 = 0.765, so
        // 7.65.
        double factor = (1.0 - e.spread()) * (1.0 - e.depth() * fill);
        long unit = Math.max(1L, Monascales.toCents(ref * factor));
        // The inner min keeps the buy price strictly below the sell price. The outer max keeps it
        // at 1 cent or more, even if the sell price is itself 1 cent.
        return Math.max(1L, Math.min(unit, sellToPlayerCents(e, now) - 1L));
    }

    /** Price the server charges the next buyer, independent of the day's fill. */
    public long sellToPlayerCents(ServerShopEntry e, long now) {
        return Math.max(1L, Monascales.toCents(reference(e.itemKey(), now) * (1.0 + e.spread())));
    }

    public int boughtToday(String itemKey) { return boughtToday.getOrDefault(itemKey, 0); }
    public int soldToday(String itemKey) { return soldToday.getOrDefault(itemKey, 0); }

    /** How many units of {@code itemKey} this player has sold to the server today. */
    public int playerSoldToday(UUID player, String itemKey) {
        Map<String, Integer> m = playerSoldToday.get(player);
        return m == null ? 0 : m.getOrDefault(itemKey, 0);
    }

    /**
     * How many more units of {@code e} this player can still sell to the server
     * today: the per-item, per-player cap minus what they've already done.
     * Returns {@link Integer#MAX_VALUE} when the cap is effectively unlimited.
     */
    public int sellableNow(UUID player, ServerShopEntry e) {
        int cap = e.effectivePerPlayer();
        // This early return avoids subtracting from MAX_VALUE.
        if (cap == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return Math.max(0, cap - playerSoldToday(player, e.itemKey()));
    }

    // ---- Personal daily earnings cap ------------------------------------
    //
    // Earnings past the cap are still paid out; the excess carries over as
    // debt. Each daily rollover forgives one cap's worth, and the carried
    // total never exceeds carryOverDays() caps.

    /** Per-player daily earnings cap in cents (config {@code shopPlayerDailyEarnings}). */
    public static long earningsCapCents() {
        try {
            // A config value that can't be read falls back to 1000 monascales.
            return Monascales.toCents(WELTEFENConfig.CONFIG.shopPlayerDailyEarnings.get());
        } catch (Exception e) { return Monascales.toCents(1000.0); }
    }

    /** Cents this player has earned selling to the server, including carried-over debt. */
    public long earnedToday(UUID player) {
        return earnedToday.getOrDefault(player, 0L);
    }

    /** Maximum carry-over in personal-cap units (config {@code shopCarryOverDays}). */
    public static int carryOverDays() {
        // A config value that can't be read falls back to 3 caps.
        try { return WELTEFENConfig.CONFIG.shopCarryOverDays.get(); }
        catch (Exception e) { return 3; }
    }

    /**
     * Number of daily rollovers needed to pay off this player's earnings above
     * the cap — 0 when within the cap. Rounded up, limited to
     * {@link #carryOverDays()}: 2.5 caps over = 3 days.
     */
    public int lockoutDays(UUID player) {
        long cap = earningsCapCents();
        if (cap <= 0) return 0;
        long over = earnedToday(player) - cap;
        if (over <= 0) return 0;
        // This ceiling division rounds up: 2.5 caps over gives (250000 + 99999) / 100000 = 3.
        return (int) Math.min(carryOverDays(), (over + cap - 1) / cap);
    }

    /** Cents this player can still earn from the server today; Long.MAX when the cap is off. */
    public long earningsLeft(UUID player) {
        long cap = earningsCapCents();
        // A cap of 0 or less turns the personal cap off.
        if (cap <= 0) return Long.MAX_VALUE;
        return Math.max(0L, cap - earnedToday(player));
    }

    // ---- Server-wide daily payout cap ------------------------------------

    /**
     * Compute the server-wide payout cap for a shop day: the configured floor or
     * the configured percentage of the total balance, whichever is larger.
     * Called at rollover; the cap stays fixed for the rest of the shop day.
     * Falls back to 6000 monascales if the config can't be read.
     */
    private long computeServerCap() {
        double floor, percent;
        try {
            floor = WELTEFENConfig.CONFIG.shopServerDailyCoins.get();
            percent = WELTEFENConfig.CONFIG.shopServerDailyPercent.get();
        } catch (Exception e) {
            return Monascales.toCents(6000.0);
        }
        long floorCents = Monascales.toCents(floor);
        if (percent <= 0) return floorCents;
        // totalBalance is multiplied by the configured percent. Example: 5% of 1,000,000 cents is
        // 50000 cents, which is used if it exceeds the floor.
        long share = Math.round(state.economy().totalBalance() * (percent / 100.0));
        return Math.max(floorCents, share);
    }

    /** Server cap for the current shop day (fixed at last rollover). */
    public long serverCapToday() { return serverCapToday; }

    /** Cents the server has paid out this shop day so far. */
    public long serverEarnedToday() { return serverEarnedToday; }

    /** Cents the server can still pay out this shop day. */
    public long serverRoomLeft() {
        // A cap of 0 or less means no server-wide limit.
        return serverCapToday <= 0 ? Long.MAX_VALUE : Math.max(0L, serverCapToday - serverEarnedToday);
    }

    private long serverCapToday = 0L;
    private long serverEarnedToday = 0L;

    /** Units players can still buy from the server today, bounded by the daily stock. */
    public int buyableNow(ServerShopEntry e) {
        return Math.max(0, e.dailyStock() - soldToday(e.itemKey()));
    }

    private void addBought(String itemKey, UUID player, int qty) {
        boughtToday.merge(itemKey, qty, Integer::sum);
        // The same quantity feeds both the item total and the per-player quota read by
        // sellableNow().
        playerSoldToday.computeIfAbsent(player, k -> new HashMap<>()).merge(itemKey, qty, Integer::sum);
        state.method_80();
    }

    private void addSold(String itemKey, int qty) {
        soldToday.merge(itemKey, qty, Integer::sum);
        state.method_80();
    }

    // ---- Trading ----

    /** Player sells items to the server. Pays below {@link #sellToPlayerCents}
     *  so the shop can't be flipped against itself. */
    public OpResult sellToServer(class_3222 player, String itemKey, int qty, long now) {
        // Rollover runs first so that the rotation, quotas and prices all refer to the current
        // day.
        rollover(now);
        if (qty <= 0) return OpResult.fail("weltefen.shop.bad_qty");
        ServerShopEntry e = catalog.get(itemKey);
        if (e == null || !buysToday(e)) return OpResult.fail("weltefen.shop.not_bought");
        class_1792 item = ItemKeys.itemFromKey(itemKey);
        if (item == null) return OpResult.fail("weltefen.shop.unknown_item", itemKey);

        // Per-player per-day cap; perPlayerDaily of 0 means unlimited.
        int allowed = sellableNow(player.method_5667(), e);
        if (allowed <= 0) return OpResult.fail("weltefen.shop.quota_full");
        // Oversized requests are trimmed rather than rejected. The same applies to inventory
        // below.
        qty = Math.min(qty, allowed);

        // Count what they actually have (capped at qty) — we don't reject a partial fill.
        class_1799 template = new class_1799(item);
        qty = Math.min(qty, InventoryUtil.countMatching(player.method_31548(), template));
        if (qty <= 0) return OpResult.fail("weltefen.shop.no_items");

        // Cumulative pricing: each unit continues down the day's demand slope,
        // so splitting a sale across several orders earns the same as one.
        int filled = boughtToday(itemKey);
        long total = 0L;
        // Unit i is priced at fill (filled + i). For example, selling 3 units when 10 are already
        // filled prices fills 10, 11 and 12.
        for (int i = 0; i < qty; i++) total += buyFromPlayerCents(e, now, filled + i);
        // Items are taken before money is deposited and the counters are updated, using the
        // already-trimmed quantity.
        InventoryUtil.removeMatching(player.method_31548(), template, qty);
        InventoryUtil.syncInventory(player);
        state.economy().deposit(player.method_5667(), total);
        addBought(itemKey, player.method_5667(), qty);
        // Earnings are recorded even beyond the personal cap. The excess carries over as debt,
        // which rollover() forgives.
        earnedToday.merge(player.method_5667(), total, Long::sum);
        serverEarnedToday += total;
        // Average unit price in cents → monascales for the reference.
        state.marketData().recordFill(itemKey, Monascales.toMonascales(total / qty), qty, true, now);
        WELTEFENLog.event("SHOP_SELL").str("item", itemKey).num("qty", qty)
            .num("totalCents", total).actor(player.method_5667(), player.method_7334().getName()).emit();
        return OpResult.okAmount("weltefen.shop.sold", total, qty, Monascales.formatWithSymbol(total));
    }

    /** Player buys items from the server, limited by the day's stock and their balance. */
    public OpResult buyFromServer(class_3222 player, String itemKey, int qty, long now) {
        rollover(now);
        if (qty <= 0) return OpResult.fail("weltefen.shop.bad_qty");
        ServerShopEntry e = catalog.get(itemKey);
        if (e == null || !sellsToday(e)) return OpResult.fail("weltefen.shop.not_sold");
        class_1792 item = ItemKeys.itemFromKey(itemKey);
        if (item == null) return OpResult.fail("weltefen.shop.unknown_item", itemKey);

        // The stock is trimmed before the balance check, so the affordability test uses the
        // quantity that can actually be delivered.
        int stockLeft = buyableNow(e);
        if (stockLeft <= 0) return OpResult.fail("weltefen.shop.out_of_stock");
        qty = Math.min(qty, stockLeft);

        long unit = sellToPlayerCents(e, now);
        // Floor division: a balance of 250 cents at a unit price of 100 affords 2 units.
        long affordable = state.economy().getBalance(player.method_5667()) / unit;
        qty = (int) Math.min(qty, Math.max(0L, affordable));
        if (qty <= 0) return OpResult.fail("weltefen.shop.no_funds");

        long total = unit * qty;
        // If the withdrawal fails, nothing has been given or counted yet.
        if (!state.economy().withdraw(player.method_5667(), total)) {
            return OpResult.fail("weltefen.shop.no_funds");
        }
        giveOrDrop(player, item, qty);
        addSold(itemKey, qty);
        state.marketData().recordFill(itemKey, Monascales.toMonascales(unit), qty, true, now);
        WELTEFENLog.event("SHOP_BUY").str("item", itemKey).num("qty", qty)
            .num("totalCents", total).actor(player.method_5667(), player.method_7334().getName()).emit();
        return OpResult.okAmount("weltefen.shop.bought", total, qty, Monascales.formatWithSymbol(total));
    }

    /** Stack into inventory, then drop anything that won't fit. */
    private static void giveOrDrop(class_3222 player, class_1792 item, int count) {
        // The item's max stack size is clamped to at least 1 so the loop always makes progress.
        int max = Math.max(1, new class_1799(item).method_7914());
        int left = count;
        while (left > 0) {
            int take = Math.min(max, left);
            class_1799 stack = new class_1799(item, take);
            // Whatever the inventory refuses is dropped at the player, so the paid quantity is
            // always handed out.
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            left -= take;
        }
        InventoryUtil.syncInventory(player);
    }

    // ---- Persistence ----

    public class_2487 save(class_2487 tag) {
        class_2499 list = new class_2499();
        // Catalog order in the saved list follows HashMap iteration. load() rebuilds the map by
        // key, so the order has no effect.
        for (ServerShopEntry e : catalog.values()) list.add(e.save());
        tag.method_10566("catalog", list);
        tag.method_10544("dayStart", dayStart);
        tag.method_10556("autoSeeded", autoSeeded);
        tag.method_10544("serverEarned", serverEarnedToday);
        tag.method_10544("serverCap", serverCapToday);
        tag.method_10566("bought", saveCounts(boughtToday));
        tag.method_10566("sold", saveCounts(soldToday));
        class_2499 players = new class_2499();
        for (Map.Entry<UUID, Map<String, Integer>> pe : playerSoldToday.entrySet()) {
            class_2487 pt = new class_2487();
            pt.method_25927("id", pe.getKey());
            pt.method_10566("counts", saveCounts(pe.getValue()));
            players.add(pt);
        }
        tag.method_10566("playerSold", players);
        class_2499 earned = new class_2499();
        for (Map.Entry<UUID, Long> ee : earnedToday.entrySet()) {
            class_2487 et = new class_2487();
            et.method_25927("id", ee.getKey());
            et.method_10544("v", ee.getValue());
            earned.add(et);
        }
        tag.method_10566("earned", earned);
        return tag;
    }

    private static class_2499 saveCounts(Map<String, Integer> m) {
        class_2499 list = new class_2499();
        for (Map.Entry<String, Integer> e : m.entrySet()) {
            class_2487 t = new class_2487();
            t.method_10582("k", e.getKey());
            t.method_10569("v", e.getValue());
            list.add(t);
        }
        return list;
    }

    private static void loadCounts(class_2499 list, Map<String, Integer> into) {
        // Clearing first means a missing list leaves the map empty rather than holding stale
        // counts.
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            class_2487 t = list.method_10602(i);
            into.put(t.method_10558("k"), t.method_10550("v"));
        }
    }

    public void load(class_2487 tag) {
        catalog.clear();
        // 10 = compound tag type
        class_2499 list = tag.method_10554("catalog", 10);
        for (int i = 0; i < list.size(); i++) {
            ServerShopEntry e = ServerShopEntry.load(list.method_10602(i));
            catalog.put(e.itemKey(), e);
        }
        dayStart = tag.method_10537("dayStart");
        autoSeeded = tag.method_10577("autoSeeded");
        serverEarnedToday = tag.method_10537("serverEarned");
        serverCapToday = tag.method_10537("serverCap");
        loadCounts(tag.method_10554("bought", 10), boughtToday);
        loadCounts(tag.method_10554("sold", 10), soldToday);
        playerSoldToday.clear();
        class_2499 players = tag.method_10554("playerSold", 10);
        for (int i = 0; i < players.size(); i++) {
            class_2487 pt = players.method_10602(i);
            Map<String, Integer> m = new HashMap<>();
            loadCounts(pt.method_10554("counts", 10), m);
            playerSoldToday.put(pt.method_25926("id"), m);
        }
        earnedToday.clear();
        class_2499 earned = tag.method_10554("earned", 10);
        for (int i = 0; i < earned.size(); i++) {
            class_2487 et = earned.method_10602(i);
            earnedToday.put(et.method_25926("id"), et.method_10537("v"));
        }
    }
}

package com.weltefen.servershop;

import net.minecraft.class_2487;

/**
 * One item on the server shop, keyed by {@code namespace:path}.
 *
 * <p>The server itself takes the other side of every trade. Prices are derived
 * at fill time from the market data's reference price for the item.
 */
public final class ServerShopEntry {
    private final String itemKey;
    private ServerShopCategory category;

    // Per-direction toggles (default both on).
    private boolean buysFromPlayers = true;
    private boolean sellsToPlayers = true;

    /**
     * Used as (1 - spread) on the buy side and (1 + spread) on the sell side. With spread 0.1 and
     * a reference price of 10, the server pays 9 and charges 11.
     */
    private double spread;          // price margin off the reference price
    private int dailyDemand;        // units/day over which the buy price slides down by depth
    private int perPlayerDaily;     // max units per player per day; 0 = unlimited
    private int dailyStock;         // max units/day players can buy from the server
    /**
     * At fill 1.0 with depth 0.3, the buy factor is multiplied by 0.7.
     */
    private double depth;           // 0..0.9 — how far the buy price drops once dailyDemand is filled

    public ServerShopEntry(String itemKey, ServerShopCategory category, double spread,
                           int dailyDemand, int perPlayerDaily, int dailyStock, double depth) {
        this.itemKey = itemKey;
        this.category = category;
        this.spread = spread;
        this.dailyDemand = dailyDemand;
        this.perPlayerDaily = perPlayerDaily;
        this.dailyStock = dailyStock;
        this.depth = depth;
    }

    public String itemKey() { return itemKey; }
    public ServerShopCategory category() { return category; }
    public boolean buysFromPlayers() { return buysFromPlayers; }
    public boolean sellsToPlayers() { return sellsToPlayers; }
    public double spread() { return spread; }
    public int dailyDemand() { return dailyDemand; }
    public int perPlayerDaily() { return perPlayerDaily; }
    public int dailyStock() { return dailyStock; }
    public double depth() { return depth; }

    public void setCategory(ServerShopCategory c) { this.category = c; }
    public void setBuysFromPlayers(boolean b) { this.buysFromPlayers = b; }
    public void setSellsToPlayers(boolean b) { this.sellsToPlayers = b; }
    /**
     * The setters clamp their values, but the constructor and load() store values exactly as
     * given.
     */
    public void setSpread(double v) { this.spread = clamp(v, 0.0, 0.9); }
    public void setDailyDemand(int v) { this.dailyDemand = Math.max(0, v); }
    public void setPerPlayerDaily(int v) { this.perPlayerDaily = Math.max(0, v); }
    public void setDailyStock(int v) { this.dailyStock = Math.max(0, v); }
    public void setDepth(double v) { this.depth = clamp(v, 0.0, 0.9); }

    private static double clamp(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }

    /**
     * Effective per-player cap — 0 or less means unlimited, reported as
     * {@link Integer#MAX_VALUE}.
     */
    public int effectivePerPlayer() {
        // Callers compare against Integer.MAX_VALUE to detect the unlimited case, so that sentinel
        // must stay.
        return perPlayerDaily <= 0 ? Integer.MAX_VALUE : perPlayerDaily;
    }

    public class_2487 save() {
        class_2487 tag = new class_2487();
        // The keys written here must match those read in load(). The "buys" and "sells" flags are
        // optional on read.
        tag.method_10582("item", itemKey);
        tag.method_10582("cat", category.id());
        tag.method_10556("buys", buysFromPlayers);
        tag.method_10556("sells", sellsToPlayers);
        tag.method_10549("spread", spread);
        tag.method_10569("demand", dailyDemand);
        tag.method_10569("perPlayer", perPlayerDaily);
        tag.method_10569("stock", dailyStock);
        tag.method_10549("depth", depth);
        return tag;
    }

    public static ServerShopEntry load(class_2487 tag) {
        // Values are passed through the constructor, which does not clamp them. Absent numeric
        // keys come back from the tag as 0.
        ServerShopEntry e = new ServerShopEntry(
            tag.method_10558("item"),
            ServerShopCategory.of(tag.method_10558("cat")),
            tag.method_10574("spread"),
            tag.method_10550("demand"),
            tag.method_10550("perPlayer"),
            tag.method_10550("stock"),
            tag.method_10574("depth"));
        // Missing direction flags default to true.
        e.buysFromPlayers = !tag.method_10545("buys") || tag.method_10577("buys");
        // An absent key yields true. A present key yields its stored value.
        e.sellsToPlayers = !tag.method_10545("sells") || tag.method_10577("sells");
        return e;
    }
}

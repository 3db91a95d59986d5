package com.weltefen.trading;

import com.weltefen.util.Monascales;

import java.util.UUID;

import net.minecraft.class_2487;

/**
 * A leveraged long or short on an item's price. Prices in monascales, size in items, money in
 * cents, openTime in wall-clock ms. Only the accrued funding changes after opening.
 */
public final class Position {
    private final UUID id;
    private final UUID trader;
    private final String itemKey;
    private final boolean isLong;
    private final int leverage;
    private final long marginCents;
    private final double entryPrice;
    private final double size;
    private final double liquidationPrice;
    private final long openTime;
    /**
     * The only mutable field: it starts at zero here and is overwritten by load or grown by
     * accrueFunding.
     */
    private long accruedFundingCents = 0;

    public Position(UUID id, UUID trader, String itemKey, boolean isLong, int leverage, long marginCents,
                    double entryPrice, double size, double liquidationPrice, long openTime) {
        this.id = id;
        this.trader = trader;
        this.itemKey = itemKey;
        this.isLong = isLong;
        this.leverage = leverage;
        this.marginCents = marginCents;
        this.entryPrice = entryPrice;
        this.size = size;
        this.liquidationPrice = liquidationPrice;
        this.openTime = openTime;
    }

    public UUID id() { return id; }
    public UUID trader() { return trader; }
    public String itemKey() { return itemKey; }
    public boolean isLong() { return isLong; }
    public int leverage() { return leverage; }
    public long marginCents() { return marginCents; }
    public double entryPrice() { return entryPrice; }
    public double size() { return size; }
    public double liquidationPrice() { return liquidationPrice; }
    public long openTime() { return openTime; }
    public long accruedFundingCents() { return accruedFundingCents; }

    /** Fixed at opening: margin x leverage. */
    public long notionalCents() { return marginCents * leverage; }

    /** Gain (or loss) at {@code price}: size x (price - entry) for a long, the opposite for a short. */
    public long pnlCents(double price) {
        // The sign is flipped for a short so that a positive perItem is a gain on either side.
        double perItem = isLong ? price - entryPrice : entryPrice - price;
        // Monascales.SCALE turns the monascale difference into cents. Math.round then takes the
        // nearest cent, with halves rounded up.
        return Math.round(perItem * size * Monascales.SCALE);
    }

    /** Same rule as TradingManager.catchUpLiquidations: long at or below, short at or above. */
    public boolean isLiquidated(double price) {
        // Both bounds are inclusive, so a price exactly at liquidationPrice already counts as
        // liquidated.
        return isLong ? price <= liquidationPrice : price >= liquidationPrice;
    }

    /**
     * No bound check: a negative amount lowers the total.
     */
    public void accrueFunding(long cents) { accruedFundingCents += cents; }

    /** Self-contained (trader included): also used to move positions between servers. */
    public class_2487 save() {
        // These keys must stay in step with load. Renaming one makes saved positions read that
        // field as missing.
        class_2487 tag = new class_2487();
        tag.method_25927("id", id);
        tag.method_25927("trader", trader);
        tag.method_10582("key", itemKey);
        tag.method_10556("long", isLong);
        tag.method_10569("lev", leverage);
        tag.method_10544("margin", marginCents);
        tag.method_10549("entry", entryPrice);
        tag.method_10549("size", size);
        tag.method_10549("liq", liquidationPrice);
        tag.method_10544("open", openTime);
        tag.method_10544("funding", accruedFundingCents);
        return tag;
    }

    /** Never null: TradingManager.load puts the result in its map without a check. Missing
     *  UUIDs read as a fresh id and the nil trader (nobody's). */
    public static Position load(class_2487 tag) {
        // A random fallback id means a tag saved without "id" loads under a different id each
        // time.
        Position p = new Position(
                tag.method_25928("id") ? tag.method_25926("id") : UUID.randomUUID(),
                tag.method_25928("trader") ? tag.method_25926("trader") : new UUID(0L, 0L),
                tag.method_10558("key"),
                tag.method_10577("long"),
                tag.method_10550("lev"),
                tag.method_10537("margin"),
                tag.method_10574("entry"),
                tag.method_10574("size"),
                tag.method_10574("liq"),
                tag.method_10537("open"));
        // Set after construction because the constructor always starts funding at zero.
        p.accruedFundingCents = tag.method_10537("funding");
        return p;
    }
}

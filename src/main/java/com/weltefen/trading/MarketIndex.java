package com.weltefen.trading;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.util.Monascales;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * Price index of one item: current and reference price (monascales), open interest (items)
 * and the candle history. Owned by {@link MarketDataManager}, which marks the state dirty;
 * callers of the public setters mark it themselves.
 */
public final class MarketIndex {
    private final String itemKey;
    private double basePrice;
    private double price;
    private boolean discovered;
    private double openInterestLong;
    private double openInterestShort;
    // Oldest first; the last candle is the open one (live edge of the chart).
    private final List<PriceCandle> candles = new ArrayList<>();

    MarketIndex(String itemKey, double basePrice, double price, boolean discovered) {
        this.itemKey = itemKey;
        this.basePrice = basePrice;
        this.price = price;
        this.discovered = discovered;
    }

    public String itemKey() { return itemKey; }
    public double price() { return price; }
    double basePrice() { return basePrice; }

    /** Same scale as the candles: the client draws it as priceCents / 100 over them. */
    public long currentPriceCents() { return Monascales.toCents(price); }

    public List<PriceCandle> candleHistory() { return Collections.unmodifiableList(candles); }

    public double openInterestLong() { return openInterestLong; }
    public double openInterestShort() { return openInterestShort; }
    public double openInterestTotal() { return openInterestLong + openInterestShort; }

    /** |L - S| / (L + S), in 0..1; 0 with no open interest. */
    public double imbalanceRatio() {
        double total = openInterestTotal();
        // Example: 300 long and 100 short give 200 / 400 = 0.5.
        return total > 0 ? Math.abs(openInterestLong - openInterestShort) / total : 0.0;
    }

    /**
     * Unlike setPrice, no candle records this change.
     */
    public void setBasePrice(double monascales) { basePrice = monascales; }

    /** Admin price: recorded in the open candle like any other price. */
    public void setPrice(double monascales) { moveTo(monascales, System.currentTimeMillis()); }

    public void setDiscovered(boolean discovered) { this.discovered = discovered; }

    /**
     * Change ratio (0.05 = +5 %) between the price in effect {@code seconds} ago and now.
     * That price is the close of the last candle started by then; with a shorter history, the
     * open of the oldest candle. 0 without any candle.
     */
    public double changeRatioOver(int seconds) {
        if (candles.isEmpty()) return 0.0;
        // seconds * 1000L is computed in long, so long spans do not overflow int.
        long target = System.currentTimeMillis() - seconds * 1000L;
        double ref = candles.get(0).open();
        // Candles are oldest first, so the loop stops at the first candle started after the
        // target. Example: a price of 11 against a reference close of 10 gives 0.1.
        for (PriceCandle c : candles) {
            if (c.startTime() > target) break;
            ref = c.close();
        }
        return ref > 0 ? price / ref - 1.0 : 0.0;
    }

    void moveTo(double newPrice, long now) {
        // Candle first: a new one opens at the price before the move.
        PriceCandle c = current(now);
        price = newPrice;
        c.mark(newPrice);
    }

    /**
     * Volume goes to the open candle, which may be opened here without any price change.
     */
    void addVolume(double qty, long now) { current(now).addVolume(qty); }

    /** In items; never below 0 (adopt/release of positions bypass it, cf. TradingManager). */
    void addOpenInterest(double longDelta, double shortDelta) {
        // Each side is clamped at 0 on its own; e.g. long 5 with a delta of -8 becomes 0, not -3.
        openInterestLong = Math.max(0.0, openInterestLong + longDelta);
        openInterestShort = Math.max(0.0, openInterestShort + shortDelta);
    }

    /** The open candle, or a new one once candleDurationSeconds have passed since its start. */
    private PriceCandle current(long now) {
        // Read on every call, so a changed duration applies from the next candle on; e.g. 60
        // seconds give 60000 ms.
        long duration = WELTEFENConfig.CONFIG.candleDurationSeconds.get() * 1000L;
        if (!candles.isEmpty()) {
            PriceCandle last = candles.get(candles.size() - 1);
            // The end is exclusive: a move at exactly start + duration opens a new candle.
            if (now < last.startTime() + duration) return last;
        }
        // A new candle opens flat at the current price with no volume; a stretch without activity
        // leaves no candle behind.
        PriceCandle c = new PriceCandle(now, price, price, price, price, 0.0);
        candles.add(c);
        trimCandles();
        return c;
    }

    private void trimCandles() {
        int max = WELTEFENConfig.CONFIG.maxCandlesPerItem.get();
        // Oldest dropped first.
        while (candles.size() > max) candles.remove(0);
    }

    class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10582("key", itemKey);
        tag.method_10549("base", basePrice);
        tag.method_10549("price", price);
        tag.method_10556("discovered", discovered);
        tag.method_10549("oiLong", openInterestLong);
        tag.method_10549("oiShort", openInterestShort);
        class_2499 list = new class_2499();
        for (PriceCandle c : candles) list.add(c.save());
        tag.method_10566("candles", list);
        return tag;
    }

    static MarketIndex load(class_2487 tag) {
        MarketIndex idx = new MarketIndex(tag.method_10558("key"), tag.method_10574("base"),
                tag.method_10574("price"), tag.method_10577("discovered"));
        idx.openInterestLong = tag.method_10574("oiLong");
        idx.openInterestShort = tag.method_10574("oiShort");
        class_2499 list = tag.method_10554("candles", 10);
        for (int i = 0; i < list.size(); i++) idx.candles.add(PriceCandle.load(list.method_10602(i)));
        // maxCandlesPerItem may have been lowered since the save.
        idx.trimCandles();
        return idx;
    }
}

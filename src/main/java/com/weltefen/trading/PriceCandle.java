package com.weltefen.trading;

import net.minecraft.class_2487;

/**
 * One candle of an item's price history: open/high/low/close in monascales and the quantity
 * traded while it was open. Its start is wall-clock milliseconds, comparable with
 * {@link Position#openTime()}.
 */
public final class PriceCandle {
    private final long startTime;
    private final double open;
    /**
     * Unlike startTime and open, these four fields keep changing while the candle is the current
     * one.
     */
    private double high;
    private double low;
    private double close;
    private double volume;

    PriceCandle(long startTime, double open, double high, double low, double close, double volume) {
        this.startTime = startTime;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    public long startTime() { return startTime; }
    public double open() { return open; }
    public double high() { return high; }
    public double low() { return low; }
    public double close() { return close; }
    public double volume() { return volume; }

    /** Every price the index takes goes through here, so high/low hold every intra-candle extreme. */
    void mark(double price) {
        // High and low only ever widen. A price inside the range changes only close.
        high = Math.max(high, price);
        low = Math.min(low, price);
        close = price;
    }

    /**
     * No check on qty, so a negative amount lowers the volume.
     */
    void addVolume(double qty) { volume += qty; }

    class_2487 save() {
        class_2487 tag = new class_2487();
        // Short keys shared with load. Both sides must change together.
        tag.method_10544("t", startTime);
        tag.method_10549("o", open);
        tag.method_10549("h", high);
        tag.method_10549("l", low);
        tag.method_10549("c", close);
        tag.method_10549("v", volume);
        return tag;
    }

    static PriceCandle load(class_2487 tag) {
        // Arguments follow the constructor order t, o, h, l, c, v.
        return new PriceCandle(tag.method_10537("t"), tag.method_10574("o"), tag.method_10574("h"),
                tag.method_10574("l"), tag.method_10574("c"), tag.method_10574("v"));
    }
}

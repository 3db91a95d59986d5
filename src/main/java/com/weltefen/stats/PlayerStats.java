package com.weltefen.stats;

/**
 * Cumulative counters for one player, serialised into the world save. All
 * monetary values are integer cents; trade PnL can be negative for losses.
 *
 * <p>Includes a timestamp-derived day bucket next to the all-time realised PnL.
 * The bucket rolls over lazily on the next mutation that sees a new day.
 */
public final class PlayerStats {
    /**
     * Unsigned in intent: quantities and sale counts only ever grow through StatsManager's
     * recorders.
     */
    public long itemsSold         = 0L;
    public long itemsBought       = 0L;
    public long salesCount        = 0L;
    public long purchasesCount    = 0L;
    public long monascalesEarned  = 0L;
    public long monascalesSpent   = 0L;
    public long taxPaid           = 0L;
    public long tradesOpened      = 0L;
    public long tradesClosed      = 0L;
    public long realizedPnl       = 0L; // cents — sum of closed PnL (signed)
    public long liquidations      = 0L;
    public long auctionsWon       = 0L;
    public long auctionsSold      = 0L;

    // Daily PnL bucket — resets when the epoch-millis clock crosses a UTC day boundary.
    public long dayEpoch          = 0L;
    /**
     * Signed cents, reset by rollDay; it sums the same pnlCents that realizedPnl gets, but only
     * for the current day.
     */
    public long dayPnl            = 0L;
    public long dayOpened         = 0L;
    public long dayClosed         = 0L;
    public long dayLiquidations   = 0L;

    /** Rolls the per-day counters over when the day-epoch has advanced. It's a
     * no-op when the day has not changed. */
    public void rollDay(long now) {
        // Integer division by milliseconds per day gives the UTC day number, e.g. 90_000_000 ms is
        // day 1. A negative clock value rounds toward zero, so days -1 and 0 share bucket 0.
        long today = now / 86_400_000L;
        // A fresh PlayerStats has dayEpoch 0, so its first roll on any real date clears the
        // already-zero day counters.
        if (dayEpoch != today) {
            dayEpoch         = today;
            dayPnl           = 0L;
            dayOpened        = 0L;
            dayClosed        = 0L;
            dayLiquidations  = 0L;
        }
    }

    /**
     * Key names are the save format and must match load exactly. Money fields use short keys
     * ("earned", "spent", "pnl") that differ from the field names.
     */
    public net.minecraft.class_2487 save() {
        net.minecraft.class_2487 tag = new net.minecraft.class_2487();
        tag.method_10544("itemsSold", itemsSold);
        tag.method_10544("itemsBought", itemsBought);
        tag.method_10544("salesCount", salesCount);
        tag.method_10544("purchasesCount", purchasesCount);
        tag.method_10544("earned", monascalesEarned);
        tag.method_10544("spent", monascalesSpent);
        tag.method_10544("taxPaid", taxPaid);
        tag.method_10544("tradesOpened", tradesOpened);
        tag.method_10544("tradesClosed", tradesClosed);
        tag.method_10544("pnl", realizedPnl);
        tag.method_10544("liquidations", liquidations);
        tag.method_10544("auctionsWon", auctionsWon);
        tag.method_10544("auctionsSold", auctionsSold);
        tag.method_10544("dayEpoch", dayEpoch);
        tag.method_10544("dayPnl", dayPnl);
        tag.method_10544("dayOpened", dayOpened);
        tag.method_10544("dayClosed", dayClosed);
        tag.method_10544("dayLiquidations", dayLiquidations);
        return tag;
    }

    /**
     * Reads every key save writes. A stats list written before the day fields existed loads them
     * as whatever the tag returns for a missing long, and rollDay then resets them on the next
     * trade event.
     */
    public static PlayerStats load(net.minecraft.class_2487 tag) {
        PlayerStats s = new PlayerStats();
        s.itemsSold         = tag.method_10537("itemsSold");
        s.itemsBought       = tag.method_10537("itemsBought");
        s.salesCount        = tag.method_10537("salesCount");
        s.purchasesCount    = tag.method_10537("purchasesCount");
        s.monascalesEarned  = tag.method_10537("earned");
        s.monascalesSpent   = tag.method_10537("spent");
        s.taxPaid           = tag.method_10537("taxPaid");
        s.tradesOpened      = tag.method_10537("tradesOpened");
        s.tradesClosed      = tag.method_10537("tradesClosed");
        s.realizedPnl       = tag.method_10537("pnl");
        s.liquidations      = tag.method_10537("liquidations");
        s.auctionsWon       = tag.method_10537("auctionsWon");
        s.auctionsSold      = tag.method_10537("auctionsSold");
        s.dayEpoch          = tag.method_10537("dayEpoch");
        s.dayPnl            = tag.method_10537("dayPnl");
        s.dayOpened         = tag.method_10537("dayOpened");
        s.dayClosed         = tag.method_10537("dayClosed");
        s.dayLiquidations   = tag.method_10537("dayLiquidations");
        return s;
    }
}

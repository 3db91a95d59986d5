/*
 * Immutable record types, each holding one decoded shop payload, built from NBT by
 * ClientShopState. The page, quote, chart, stats and leaderboard records nest the smaller item
 * views.
 */
package com.weltefen.client.data;

import com.weltefen.stats.PlayerStats;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;

/**
 * Client-side views of the server's shop data, decoded from {@link com.weltefen.network.packets.ShopDataS2C} NBT.
 */
public final class ClientShopData {

    /**
     * Serves only as a namespace for the records and is never instantiated.
     */
    private ClientShopData() {}

    /**
     * Built by readListing from the keys "id", "stack", "qty", "price", "seller" and "own".
     */
    public record ListingView(UUID id, class_1799 stack, int qty, long priceCents, String seller, boolean own) {}

    /**
     * minNextCents comes from "minNext" and endsAt from "ends", both read as longs.
     */
    public record AuctionView(UUID id, class_1799 stack, int qty, long bidCents, long minNextCents, long buyoutCents,
                              String bidder, long endsAt, boolean own, boolean hasBid, String seller) {}

    public record QuoteView(String key, class_1799 stack, long priceCents,
                            double c1m, double c15m, double c1h, double c6h, double c24h, int myPos) {}

    /**
     * The time t is a long, while the open, high, low, close and v values are doubles.
     */
    public record CandleView(long t, double o, double h, double l, double c, double v) {}

    /**
     * Mixes longs (marginCents, pnlCents) with doubles (entry, price, liq), so arithmetic between
     * them needs explicit conversion.
     */
    public record PositionView(UUID id, String key, class_1799 stack, boolean isLong, int leverage, long marginCents,
                               double entry, double price, long pnlCents, double liq) {}

    /**
     * Carries both a money amount and a stack; ClientShopState fills both for every entry, and
     * isMoney tells which one applies.
     */
    public record MailView(UUID id, boolean isMoney, long money, class_1799 stack, String reason, long ts) {}

    public record HistoryView(String type, String desc, int qty, long amountCents, long ts) {}

    public record LeaderRow(String label, long value) {}

    /**
     * The items list keeps entries in the order they were decoded.
     */
    public record MarketPage(String query, int filter, int page, int totalPages, int total,
                             List<ListingView> items) {}

    public record AuctionPage(String query, int page, int totalPages, int total, List<AuctionView> items) {}

    public record Quotes(List<QuoteView> items) {}

    public record Chart(String key, long priceCents, double change, List<CandleView> candles,
                        List<PositionView> positions, double c1m, double c15m, double c1h, double c6h) {}

    /**
     * The component order must match the positional constructor call in ClientShopState.readStats,
     * so adding or moving a component means updating that call.
     */
    public record Stats(long balance, PlayerStats counters, List<HistoryView> history, List<ListingView> listings,
                        List<AuctionView> auctions, List<PositionView> positions, List<MailView> mail,
                        long dailyAmount, long dailyReadyIn,
                        long dayPnl, long dayOpened, long dayClosed, long dayLiquidations) {}

    public record Leaderboard(int category, List<LeaderRow> rows) {}

    /**
     * Both prices are longs, and the four stock and demand counters are ints.
     */
    public record ShopItemView(String key, class_1799 stack, String category, long sellPriceCents, long buyPriceCents,
                               boolean buys, boolean sells, int sellableLeft, int stockLeft,
                               int demandFilled, int demandTotal) {}

    public record ShopPage(String query, String category, int page, int totalPages, int total,
                           long earnedCents, long capCents, long resetIn, List<ShopItemView> items) {}
}

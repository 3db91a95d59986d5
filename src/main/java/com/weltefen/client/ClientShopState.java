/*
 * Decodes shop NBT payloads into immutable view records and keeps the latest one of each kind in
 * static fields for the screens to read. A payload goes through parse, whose DataType picks a
 * reader. Each reader walks the tag's keyed values and lists, rebuilds item stacks through
 * StackNbt with the registries of whatever connection is live, and returns a fresh record that
 * replaces the previous field value whole. Listing, auction and position entries each have one
 * shared reader, so market pages, chart data and the stats page decode them the same way.
 */
package com.weltefen.client;

import com.weltefen.client.data.ClientShopData;
import com.weltefen.network.packets.ShopDataS2C;
import com.weltefen.stats.PlayerStats;
import com.weltefen.util.StackNbt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_7225;

/**
 * Cached shop screen data, pushed by the server as {@link ShopDataS2C} payloads.
 */
public final class ClientShopState {

    /**
     * Holds static state only and is never instantiated.
     */
    private ClientShopState() {}

    /** Bank balance in cents. */
    public static volatile long balanceCents = 0L;

    /**
     * Each field holds the last decoded snapshot of its kind and stays null until the first
     * payload of that kind arrives. Volatile lets another reading thread see a newly assigned
     * record. parse assigns a record only after its reader has finished building it.
     */
    public static volatile ClientShopData.MarketPage marketPage;
    public static volatile ClientShopData.AuctionPage auctionPage;
    public static volatile ClientShopData.Quotes quotes;
    public static volatile ClientShopData.Chart chart;
    public static volatile ClientShopData.Stats stats;
    public static volatile ClientShopData.Leaderboard leaderboard;
    public static volatile ClientShopData.ShopPage shopPage;

    /** Registry lookups against the live connection, empty off-session. */
    private static class_7225.class_7874 registries() {
        // Looked up again on every call, so each stack decodes against the connection that is live
        // at that moment.
        class_634 connection = class_310.method_1551().method_1562();
        // With no connection, the empty registry lookup is passed instead of dereferencing null.
        return connection != null ? connection.method_29091() : class_5455.field_40585;
    }

    /**
     * Entry point for incoming shop payloads: the type selects which cached field is replaced, and
     * every other field keeps its value.
     */
    public static void parse(ShopDataS2C.DataType type, class_2487 tag) {
        // A switch statement with no default, so a type without a case here changes nothing; a
        // null type throws before any field is touched.
        switch (type) {
            case MARKET_PAGE -> marketPage = readMarketPage(tag);
            case AUCTION_PAGE -> auctionPage = readAuctionPage(tag);
            case QUOTES -> quotes = readQuotes(tag);
            case CHART -> chart = readChart(tag);
            case STATS -> stats = readStats(tag);
            case LEADERBOARD -> leaderboard = readLeaderboard(tag);
            case SHOP_PAGE -> shopPage = readShopPage(tag);
        }
    }

    private static ClientShopData.ShopPage readShopPage(class_2487 tag) {
        List<ClientShopData.ShopItemView> items = new ArrayList<>();
        // Entries are read by index, so items keep the server's order; a tag whose items list
        // holds two compounds gives a page with two ShopItemViews in that order, and an empty list
        // gives a page with no items.
        class_2499 list = tag.method_10554("items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 e = list.method_10602(i);
            // The constructor is positional, so the argument order must match ShopItemView's
            // components: "sellPrice" before "buyPrice", "buys" before "sells", then the four int
            // counters.
            items.add(new ClientShopData.ShopItemView(
                    e.method_10558("key"),
                    StackNbt.load(registries(), e.method_10562("stack")),
                    e.method_10558("cat"), e.method_10537("sellPrice"), e.method_10537("buyPrice"),
                    e.method_10577("buys"), e.method_10577("sells"),
                    e.method_10550("sellableLeft"), e.method_10550("stockLeft"),
                    e.method_10550("demandFilled"), e.method_10550("demandTotal")));
        }
        // Paging and earnings values come from the top-level tag, not from the entries; "earned"
        // and "cap" become earnedCents and capCents.
        return new ClientShopData.ShopPage(tag.method_10558("query"), tag.method_10558("cat"),
                tag.method_10550("page"), tag.method_10550("totalPages"), tag.method_10550("total"),
                tag.method_10537("earned"), tag.method_10537("cap"), tag.method_10537("resetIn"), items);
    }

    /**
     * Shared by market pages and the stats page, so changing a key here changes both.
     */
    private static ClientShopData.ListingView readListing(class_2487 e) {
        return new ClientShopData.ListingView(e.method_25926("id"),
                StackNbt.load(registries(), e.method_10562("stack")),
                e.method_10550("qty"), e.method_10537("price"), e.method_10558("seller"), e.method_10577("own"));
    }

    /**
     * Shared by auction pages and the stats page; "ends" becomes endsAt, and "hasBid" follows
     * "own" in the argument order.
     */
    private static ClientShopData.AuctionView readAuction(class_2487 e) {
        return new ClientShopData.AuctionView(e.method_25926("id"), StackNbt.load(registries(), e.method_10562("stack")),
                e.method_10550("qty"), e.method_10537("bid"), e.method_10537("minNext"), e.method_10537("buyout"),
                e.method_10558("bidder"), e.method_10537("ends"), e.method_10577("own"), e.method_10577("hasBid"),
                e.method_10558("seller"));
    }

    /**
     * Shared by chart and stats decoding; "long" maps to isLong and "lev" to leverage, while
     * entry, price and liq are read as doubles and margin and pnl as longs.
     */
    private static ClientShopData.PositionView readPosition(class_2487 e) {
        return new ClientShopData.PositionView(e.method_25926("id"), e.method_10558("key"),
                StackNbt.load(registries(), e.method_10562("stack")),
                e.method_10577("long"), e.method_10550("lev"), e.method_10537("margin"),
                e.method_10574("entry"), e.method_10574("price"), e.method_10537("pnl"), e.method_10574("liq"));
    }

    /**
     * Unlike auction pages, market pages carry an int "filter" next to the text query.
     */
    private static ClientShopData.MarketPage readMarketPage(class_2487 tag) {
        List<ClientShopData.ListingView> items = new ArrayList<>();
        class_2499 list = tag.method_10554("items", 10);
        for (int i = 0; i < list.size(); i++) items.add(readListing(list.method_10602(i)));
        return new ClientShopData.MarketPage(tag.method_10558("query"), tag.method_10550("filter"),
                tag.method_10550("page"), tag.method_10550("totalPages"), tag.method_10550("total"), items);
    }

    private static ClientShopData.AuctionPage readAuctionPage(class_2487 tag) {
        List<ClientShopData.AuctionView> items = new ArrayList<>();
        class_2499 list = tag.method_10554("items", 10);
        for (int i = 0; i < list.size(); i++) items.add(readAuction(list.method_10602(i)));
        return new ClientShopData.AuctionPage(tag.method_10558("query"), tag.method_10550("page"),
                tag.method_10550("totalPages"), tag.method_10550("total"), items);
    }

    /**
     * Quotes carry no paging; each entry pairs a long "price" with five doubles keyed c1m through
     * c24h and an int "myPos".
     */
    private static ClientShopData.Quotes readQuotes(class_2487 tag) {
        List<ClientShopData.QuoteView> items = new ArrayList<>();
        class_2499 list = tag.method_10554("items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 e = list.method_10602(i);
            items.add(new ClientShopData.QuoteView(e.method_10558("key"),
                    StackNbt.load(registries(), e.method_10562("stack")), e.method_10537("price"),
                    e.method_10574("c1m"), e.method_10574("c15m"), e.method_10574("c1h"), e.method_10574("c6h"),
                    e.method_10574("c24h"), e.method_10550("myPos")));
        }
        return new ClientShopData.Quotes(items);
    }

    /**
     * Decodes two independent lists: "candles" reads t as a long and o, h, l, c, v as doubles, and
     * "positions" reuses readPosition.
     */
    private static ClientShopData.Chart readChart(class_2487 tag) {
        List<ClientShopData.CandleView> candles = new ArrayList<>();
        class_2499 cl = tag.method_10554("candles", 10);
        for (int i = 0; i < cl.size(); i++) {
            class_2487 c = cl.method_10602(i);
            candles.add(new ClientShopData.CandleView(c.method_10537("t"), c.method_10574("o"), c.method_10574("h"),
                    c.method_10574("l"), c.method_10574("c"), c.method_10574("v")));
        }
        List<ClientShopData.PositionView> positions = new ArrayList<>();
        class_2499 pl = tag.method_10554("positions", 10);
        for (int i = 0; i < pl.size(); i++) positions.add(readPosition(pl.method_10602(i)));
        // The chart's top-level c1m to c6h keys give four doubles; unlike a quote entry, it reads
        // no c24h.
        return new ClientShopData.Chart(tag.method_10558("key"), tag.method_10537("price"), tag.method_10574("change"),
                candles, positions,
                tag.method_10574("c1m"), tag.method_10574("c15m"), tag.method_10574("c1h"), tag.method_10574("c6h"));
    }

    /**
     * Each part of the stats bundle is read from its own list key, and balance and the daily
     * figures are read as longs.
     */
    private static ClientShopData.Stats readStats(class_2487 tag) {
        // The nested "counters" compound is handed to PlayerStats.load.
        PlayerStats counters = PlayerStats.load(tag.method_10562("counters"));
        List<ClientShopData.HistoryView> history = new ArrayList<>();
        class_2499 hl = tag.method_10554("history", 10);
        for (int i = 0; i < hl.size(); i++) {
            class_2487 h = hl.method_10602(i);
            history.add(new ClientShopData.HistoryView(h.method_10558("type"), h.method_10558("desc"),
                    h.method_10550("qty"), h.method_10537("amt"), h.method_10537("ts")));
        }
        List<ClientShopData.ListingView> listings = new ArrayList<>();
        class_2499 ll = tag.method_10554("listings", 10);
        for (int i = 0; i < ll.size(); i++) listings.add(readListing(ll.method_10602(i)));
        List<ClientShopData.AuctionView> auctions = new ArrayList<>();
        class_2499 al = tag.method_10554("auctions", 10);
        for (int i = 0; i < al.size(); i++) auctions.add(readAuction(al.method_10602(i)));
        List<ClientShopData.PositionView> positions = new ArrayList<>();
        class_2499 pl = tag.method_10554("positions", 10);
        for (int i = 0; i < pl.size(); i++) positions.add(readPosition(pl.method_10602(i)));
        // Each mail entry passes its "stack" compound to StackNbt.load whether or not isMoney is
        // set.
        List<ClientShopData.MailView> mail = new ArrayList<>();
        class_2499 ml = tag.method_10554("mail", 10);
        for (int i = 0; i < ml.size(); i++) {
            class_2487 m = ml.method_10602(i);
            mail.add(new ClientShopData.MailView(m.method_25926("id"), m.method_10577("isMoney"),
                    m.method_10537("money"), StackNbt.load(registries(), m.method_10562("stack")),
                    m.method_10558("reason"), m.method_10537("ts")));
        }
        // Argument order matters here: "dailyAmount", "dailyReadyIn", then the day figures in the
        // order pnl, opened, closed, liquidations.
        return new ClientShopData.Stats(tag.method_10537("balance"), counters, history, listings, auctions,
                positions, mail, tag.method_10537("dailyAmount"), tag.method_10537("dailyReadyIn"),
                tag.method_10537("dayPnl"), tag.method_10537("dayOpened"),
                tag.method_10537("dayClosed"), tag.method_10537("dayLiquidations"));
    }

    /**
     * Rows keep their order from "entries", and the int "category" is copied unchanged.
     */
    private static ClientShopData.Leaderboard readLeaderboard(class_2487 tag) {
        List<ClientShopData.LeaderRow> rows = new ArrayList<>();
        class_2499 list = tag.method_10554("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 e = list.method_10602(i);
            rows.add(new ClientShopData.LeaderRow(e.method_10558("label"), e.method_10537("value")));
        }
        return new ClientShopData.Leaderboard(tag.method_10550("category"), rows);
    }
}

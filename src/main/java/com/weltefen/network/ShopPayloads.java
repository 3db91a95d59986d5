/*
 * Turns market, auction, trading, server-shop, profile and leaderboard state into tag trees that
 * the shop GUI reads by key. Each public builder starts a fresh compound, writes its scalar
 * fields, then adds one compound per element to a list under a fixed key. The entry builders for
 * listings, auctions and positions are reused by the profile snapshot, so the same item looks the
 * same in every view. Only serverShopPage changes state, by calling the shop's rollover before any
 * read. The profile builder reads the clock more than once.
 */
package com.weltefen.network;

import com.weltefen.auction.Auction;
import com.weltefen.auction.AuctionSearchResult;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.leaderboard.LeaderboardEntry;
import com.weltefen.mailbox.MailEntry;
import com.weltefen.market.Listing;
import com.weltefen.market.SearchResult;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.servershop.ServerShopCategory;
import com.weltefen.servershop.ServerShopEntry;
import com.weltefen.servershop.ServerShopManager;
import com.weltefen.stats.PlayerStats;
import com.weltefen.stats.TransactionRecord;
import com.weltefen.trading.MarketIndex;
import com.weltefen.trading.Position;
import com.weltefen.trading.PriceCandle;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.Monascales;
import com.weltefen.util.StackNbt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

/** Builds the NBT bodies of the shop GUI packets. */
public final class ShopPayloads {
    /** Page size for the server shop. */
    public static final int SHOP_PAGE_SIZE = 36;
    /** Max entries in the quote feed. */
    public static final int MAX_QUOTES = 300;

    /**
     * All members are static, so the class is never instantiated.
     */
    private ShopPayloads() {}

    // --- Market ---

    /** {page,totalPages,total, items:[{id,stack,qty,price,seller,own}]} */
    public static class_2487 marketPage(SearchResult res, UUID viewer,
                                        class_7225.class_7874 registries) {
        // The paging numbers come from the SearchResult as they are; unlike the server shop, no
        // clamping happens here.
        class_2487 tag = new class_2487();
        tag.method_10569("page", res.page());
        tag.method_10569("totalPages", res.totalPages());
        tag.method_10569("total", res.totalResults());
        class_2499 items = new class_2499();
        // Entries keep the order of the search result, so any sorting is done by the search.
        for (Listing l : res.listings()) {
            items.add(listingEntry(l, viewer, registries));
        }
        tag.method_10566("items", items);
        return tag;
    }

    /** One market listing entry — shared by the market page and the profile view. */
    public static class_2487 listingEntry(Listing l, UUID viewer, class_7225.class_7874 registries) {
        class_2487 e = new class_2487();
        // The listing UUID is sent so that a later request from the client can name this exact
        // listing.
        e.method_25927("id", l.id());
        e.method_10566("stack", StackNbt.save(registries, l.template()));
        e.method_10569("qty", l.quantity());
        e.method_10544("price", l.unitPriceCents());
        e.method_10582("seller", l.sellerName());
        // "own" is true only when the seller's UUID equals the viewer's, which lets the client
        // show controls for the viewer's own listings.
        e.method_10556("own", l.seller().equals(viewer));
        return e;
    }

    // --- Auctions ---

    /** {page,totalPages,total, items:[{id,stack,qty,bid,minNext,buyout,bidder,ends,own,hasBid,seller}]} */
    public static class_2487 auctionPage(AuctionSearchResult res, UUID viewer, long now,
                                         class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_10569("page", res.page());
        tag.method_10569("totalPages", res.totalPages());
        tag.method_10569("total", res.totalResults());
        class_2499 items = new class_2499();
        for (Auction a : res.auctions()) {
            items.add(auctionEntry(a, viewer, now, registries));
        }
        tag.method_10566("items", items);
        return tag;
    }

    /** One auction entry — shared by the auction page and the profile view. */
    public static class_2487 auctionEntry(Auction a, UUID viewer, long now,
                                          class_7225.class_7874 registries) {
        // Builds an entry with the same keys that the auction page and the profile snapshot both
        // send to the client.
        class_2487 e = new class_2487();
        e.method_25927("id", a.id());
        e.method_10566("stack", StackNbt.save(registries, a.template()));
        e.method_10569("qty", a.quantity());
        // With no bid yet, the start price is sent as "bid", so the client always has a price to
        // show, and "hasBid" tells the two cases apart. For example, a 500-cent start with no bids
        // sends 500 and false.
        e.method_10544("bid", a.hasBid() ? a.currentBidCents() : a.startPriceCents());
        e.method_10544("minNext", a.minNextBid());
        e.method_10544("buyout", a.buyoutCents());
        e.method_10582("bidder", a.currentBidderName());
        // "ends" is the auction's absolute end time, not a time remaining, so the client does its
        // own countdown.
        e.method_10544("ends", a.endsAt());
        e.method_10556("own", a.seller().equals(viewer));
        e.method_10556("hasBid", a.hasBid());
        e.method_10582("seller", a.sellerName());
        return e;
    }

    // --- Trading ---

    /** {items:[{key,stack,price,c1m,c15m,c1h,c6h,c24h,myPos}]} — top by price. */
    public static class_2487 quotes(Collection<MarketIndex> indices,
                                    Map<String, Integer> myPositions,
                                    class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        // Sorts a copy, so the caller's collection is never reordered; the order is by price,
        // highest first.
        List<MarketIndex> sorted = new ArrayList<>(indices);
        sorted.sort(Comparator.comparingDouble(MarketIndex::price).reversed());
        class_2499 items = new class_2499();
        int count = 0;
        for (MarketIndex idx : sorted) {
            // The post-increment lets entries 0 to 299 through and stops at the 301st, so at most
            // MAX_QUOTES (300) quotes are sent.
            if (count++ >= MAX_QUOTES) break;
            class_2487 e = new class_2487();
            e.method_10582("key", idx.itemKey());
            // The icon is a new stack of the item named by the key, not a stored template, so it
            // has no custom data.
            e.method_10566("stack", StackNbt.save(registries, new class_1799(ItemKeys.itemFromKey(idx.itemKey()))));
            e.method_10544("price", idx.currentPriceCents());
            // Changes over 1m, 15m, 1h, 6h and 24h.
            e.method_10549("c1m", idx.changeRatioOver(60));
            e.method_10549("c15m", idx.changeRatioOver(900));
            e.method_10549("c1h", idx.changeRatioOver(3600));
            e.method_10549("c6h", idx.changeRatioOver(21600));
            e.method_10549("c24h", idx.changeRatioOver(86400));
            // Items where the viewer has no position get 0 instead of being left out.
            e.method_10569("myPos", myPositions.getOrDefault(idx.itemKey(), 0));
            items.add(e);
        }
        tag.method_10566("items", items);
        return tag;
    }

    /**
     * {query,cat,page,totalPages,total,earned,cap,resetIn, items:[{key,stack,cat,sellPrice,buyPrice,buys,sells,
     * sellableLeft,stockLeft,demandFilled,demandTotal}]} — the server shop with search + category paging.
     */
    public static class_2487 serverShopPage(com.weltefen.servershop.ServerShopManager shop,
                                            class_3222 viewer,
                                            String query, String category, int page,
                                            class_7225.class_7874 registries) {
        // The time is read once, so the rollover, every price on the page and "resetIn" all use
        // the same instant.
        long now = System.currentTimeMillis();
        // Rollover runs before any daily read (buysToday, boughtToday, earnedToday), so a page
        // requested just after the reset shows the new day's state.
        shop.rollover(now);

        // Null becomes empty, and the text is trimmed and lowercased with Locale.ROOT so matching
        // does not depend on the server locale. An empty query matches every entry, and the raw
        // query is echoed back unchanged below.
        String q = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
        // A null or empty category means all categories; any other id is resolved through
        // ServerShopCategory.of.
        com.weltefen.servershop.ServerShopCategory cat = (category == null || category.isEmpty())
                ? null : com.weltefen.servershop.ServerShopCategory.of(category);

        // Shop shows only items actually tradeable TODAY (buy or sell), narrowed by category and query.
        List<com.weltefen.servershop.ServerShopEntry> matches = new ArrayList<>();
        for (com.weltefen.servershop.ServerShopEntry e : shop.all()) {
            // An entry the shop neither buys nor sells today is skipped entirely, even if it
            // matches the query.
            if (!shop.buysToday(e) && !shop.sellsToday(e)) continue;
            if (cat != null && e.category() != cat) continue;
            if (!q.isEmpty() && !matchesQuery(e.itemKey(), q)) continue;
            matches.add(e);
        }

        // Ceiling division with a floor of one page: 0 matches gives 1 page, 36 gives 1, and 37
        // gives (37+35)/36 = 2.
        int totalPages = Math.max(1, (matches.size() + ShopPayloads.SHOP_PAGE_SIZE - 1) / ShopPayloads.SHOP_PAGE_SIZE);
        // Clamps the requested page into 0..totalPages-1, so -3 becomes 0 and page 5 of 2 becomes
        // 1. The clamped value is what gets echoed.
        int p = Math.max(0, Math.min(page, totalPages - 1));

        class_2487 tag = new class_2487();
        tag.method_10582("query", query == null ? "" : query);
        tag.method_10582("cat", cat == null ? "" : cat.id());
        tag.method_10569("page", p);
        tag.method_10569("totalPages", totalPages);
        tag.method_10569("total", matches.size());
        tag.method_10544("earned", shop.earnedToday(viewer.method_5667()));
        tag.method_10544("cap", com.weltefen.servershop.ServerShopManager.earningsCapCents());
        tag.method_10544("resetIn", shop.resetIn(now));
        class_2499 items = new class_2499();
        // The slice for page p runs from p*36 to just before min(size, (p+1)*36), so page 1 of 50
        // matches covers indices 36 to 49.
        for (int i = p * ShopPayloads.SHOP_PAGE_SIZE;
             i < Math.min(matches.size(), (p + 1) * ShopPayloads.SHOP_PAGE_SIZE); i++) {
            com.weltefen.servershop.ServerShopEntry e = matches.get(i);
            class_2487 t = new class_2487();
            t.method_10582("key", e.itemKey());
            t.method_10566("stack", StackNbt.save(registries, new class_1799(ItemKeys.itemFromKey(e.itemKey()))));
            t.method_10582("cat", e.category().id());
            // "sellPrice" is what the shop pays the player and depends on how much it has already
            // bought today; "buyPrice" is what the player pays. Either is 0 on a day the shop does
            // not trade that way.
            t.method_10544("sellPrice", shop.buysToday(e) ? shop.buyFromPlayerCents(e, now, shop.boughtToday(e.itemKey())) : 0L);
            t.method_10544("buyPrice", shop.sellsToday(e) ? shop.sellToPlayerCents(e, now) : 0L);
            t.method_10556("buys", shop.buysToday(e));
            t.method_10556("sells", shop.sellsToday(e));
            // "sellableLeft" is worked out for this viewer, while "stockLeft" and "demandFilled"
            // are shop-wide figures.
            t.method_10569("sellableLeft", shop.sellableNow(viewer.method_5667(), e));
            t.method_10569("stockLeft", shop.buyableNow(e));
            t.method_10569("demandFilled", shop.boughtToday(e.itemKey()));
            t.method_10569("demandTotal", e.dailyDemand());
            items.add(t);
        }
        tag.method_10566("items", items);
        return tag;
    }

    /**
     * Whether an item key matches a lowercase shop search query. Compares both the path portion
     * ({@code iron_ingot}) and the whole key ({@code minecraft:iron_ingot}).
     */
    private static boolean matchesQuery(String itemKey, String lowerQuery) {
        // Takes the text after the first colon, so "minecraft:iron_ingot" gives "iron_ingot"; a
        // key with no colon is used whole.
        String path = itemKey.contains(":") ? itemKey.substring(itemKey.indexOf(':') + 1) : itemKey;
        return path.toLowerCase(java.util.Locale.ROOT).contains(lowerQuery)
                || itemKey.toLowerCase(java.util.Locale.ROOT).contains(lowerQuery);
    }

    /** {key,price,change,c1m,c15m,c1h,c6h,candles:[{t,o,h,l,c,v}],positions:[{id,key,stack,long,lev,margin,entry,price,pnl,liq}]} */
    public static class_2487 chart(MarketIndex idx, List<Position> ownOnItem,
                                   class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_10582("key", idx.itemKey());
        tag.method_10544("price", idx.currentPriceCents());
        // "change" uses the same one-hour window as "c1h" below.
        tag.method_10549("change", idx.changeRatioOver(60 * 60));
        // Changes over 1m, 15m, 1h and 6h.
        tag.method_10549("c1m", idx.changeRatioOver(60));
        tag.method_10549("c15m", idx.changeRatioOver(15 * 60));
        tag.method_10549("c1h", idx.changeRatioOver(60 * 60));
        tag.method_10549("c6h", idx.changeRatioOver(6 * 60 * 60));
        class_2499 candles = new class_2499();
        // Candles are sent in the order candleHistory returns them, each with its start time and
        // OHLC and volume values.
        for (PriceCandle c : idx.candleHistory()) {
            class_2487 ct = new class_2487();
            ct.method_10544("t", c.startTime());
            ct.method_10549("o", c.open());
            ct.method_10549("h", c.high());
            ct.method_10549("l", c.low());
            ct.method_10549("c", c.close());
            ct.method_10549("v", c.volume());
            candles.add(ct);
        }
        tag.method_10566("candles", candles);
        class_2499 positions = new class_2499();
        // The price is read once, so every position on the chart is valued at the same price as
        // the header.
        double price = idx.price();
        for (Position p : ownOnItem) {
            positions.add(positionEntry(p, price, registries));
        }
        tag.method_10566("positions", positions);
        return tag;
    }

    /** One open-position entry — shared by the chart view and the profile view. */
    public static class_2487 positionEntry(Position p, double price,
                                           class_7225.class_7874 registries) {
        class_2487 pt = new class_2487();
        pt.method_25927("id", p.id());
        pt.method_10582("key", p.itemKey());
        pt.method_10566("stack", StackNbt.save(registries, new class_1799(ItemKeys.itemFromKey(p.itemKey()))));
        pt.method_10556("long", p.isLong());
        pt.method_10569("lev", p.leverage());
        pt.method_10544("margin", p.marginCents());
        pt.method_10549("entry", p.entryPrice());
        pt.method_10549("price", price);
        // PnL is computed at the given price rather than stored, so it changes with whatever price
        // the caller passes in.
        pt.method_10544("pnl", p.pnlCents(price));
        pt.method_10549("liq", p.liquidationPrice());
        return pt;
    }

    // --- Profile ---

    /**
     * Full profile snapshot. {balance, dailyAmount, dailyReadyIn, counters:{...}, dayPnl, dayOpened, dayClosed,
     * dayLiquidations, history:[...], listings:[...], auctions:[...], positions:[...], mail:[...]}
     */
    public static class_2487 stats(WELTEFENSavedData data, class_3222 viewer) {
        UUID id = viewer.method_5667();
        // Registries come from the viewer's world and are used to serialise the listing, auction,
        // position and mail stacks.
        class_7225.class_7874 registries = viewer.method_37908().method_30349();
        class_2487 tag = new class_2487();
        tag.method_10544("balance", data.economy().getBalance(id));

        // Daily bonus is a fixed amount on a fixed cooldown.
        long dailyAmount = Monascales.toCents(WELTEFENConfig.CONFIG.dailyReward.get());
        // Converts hours to milliseconds, so 24 hours gives 24*3,600,000 = 86,400,000 ms, which is
        // passed to dailyReadyIn along with the current time.
        long dailyCooldown = WELTEFENConfig.CONFIG.dailyRewardHours.get() * 60L * 60L * 1000L;
        tag.method_10544("dailyAmount", dailyAmount);
        tag.method_10544("dailyReadyIn", data.economy().dailyReadyIn(id, dailyCooldown, System.currentTimeMillis()));

        PlayerStats s = data.stats().get(id);
        // The full saved counter set is nested under "counters", apart from the adjusted daily
        // values written below.
        tag.method_10566("counters", s.save());
        // Daily counters only count for the current day.
        boolean sameDay = s.dayEpoch == System.currentTimeMillis() / 86_400_000L;
        tag.method_10544("dayPnl", sameDay ? s.dayPnl : 0L);
        tag.method_10544("dayOpened", sameDay ? s.dayOpened : 0L);
        tag.method_10544("dayClosed", sameDay ? s.dayClosed : 0L);
        tag.method_10544("dayLiquidations", sameDay ? s.dayLiquidations : 0L);

        class_2499 history = new class_2499();
        for (com.weltefen.stats.TransactionRecord r : data.stats().history(id)) {
            class_2487 h = new class_2487();
            // The record type is sent by its enum constant name.
            h.method_10582("type", r.type().name());
            h.method_10582("desc", r.description());
            h.method_10569("qty", r.quantity());
            h.method_10544("amt", r.amountCents());
            h.method_10544("ts", r.timestamp());
            history.add(h);
        }
        tag.method_10566("history", history);

        class_2499 listings = new class_2499();
        for (Listing l : data.market().getPlayerListings(id)) {
            // The profile owner's id is passed as the viewer, so "own" reflects ownership by that
            // player.
            listings.add(listingEntry(l, id, registries));
        }
        tag.method_10566("listings", listings);

        // Read separately from the earlier clock reads, so it can be slightly later than the one
        // used for the daily checks.
        long now = System.currentTimeMillis();
        class_2499 auctions = new class_2499();
        for (Auction a : data.auctions().getPlayerAuctions(id)) {
            auctions.add(auctionEntry(a, id, now, registries));
        }
        tag.method_10566("auctions", auctions);

        class_2499 positions = new class_2499();
        for (Position p : data.trading().getPlayerPositions(id)) {
            // Uses peek to look up the item's market index; with no index, the fallback below
            // applies.
            MarketIndex idx = data.marketData().peek(p.itemKey());
            double price = idx != null ? idx.price() : p.entryPrice(); // no index: fall back to the entry price
            positions.add(positionEntry(p, price, registries));
        }
        tag.method_10566("positions", positions);

        class_2499 mail = new class_2499();
        for (MailEntry m : data.mailbox().get(id)) {
            class_2487 mt = new class_2487();
            mt.method_25927("id", m.id());
            mt.method_10556("isMoney", m.isMoney());
            // Both the amount and the stack are always written; the client uses "isMoney" to
            // choose which one to show.
            mt.method_10544("money", m.cents());
            mt.method_10566("stack", StackNbt.save(registries, m.stack()));
            mt.method_10582("reason", m.reasonKey());
            mt.method_10544("ts", m.timestamp());
            mail.add(mt);
        }
        tag.method_10566("mail", mail);
        return tag;
    }

    // --- Leaderboard ---

    /** {category, entries:[{label,value}]} */
    public static class_2487 leaderboard(int category, List<LeaderboardEntry> entries) {
        // The category number is echoed as given, and entries keep the caller's order, so ranking
        // is done before this is called.
        class_2487 tag = new class_2487();
        tag.method_10569("category", category);
        class_2499 list = new class_2499();
        for (LeaderboardEntry e : entries) {
            class_2487 et = new class_2487();
            et.method_10582("label", e.label());
            et.method_10544("value", e.value());
            list.add(et);
        }
        tag.method_10566("entries", list);
        return tag;
    }
}

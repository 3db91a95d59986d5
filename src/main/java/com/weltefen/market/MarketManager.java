/*
 * Keeps the live listings in a map keyed by listing id and runs the sell, buy, cancel, remove,
 * search and expiry flows over it, with a running total of tax taken. Creating a listing takes the
 * items out of the seller's inventory at once; buying moves money through state.economy(), hands
 * items to the buyer and feeds price, log and statistics records; cancelling, removing and
 * expiring send the remaining items to the seller through state.mailbox(). Each mutating command
 * ends by calling state.method_80(), and save and load turn the map and tax total into a tag list
 * and back.
 */
package com.weltefen.market;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.lang.ServerLang;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.util.InventoryUtil;
import com.weltefen.util.Monascales;
import com.weltefen.util.OpResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Server-persistent marketplace. All amounts are integer cents. A configurable
 * percentage tax is taken from each sale.
 */
public final class MarketManager {

    /**
     * Shared holder that supplies the economy, mailbox, trading rules, market data and statistics
     * used below.
     */
    private final WELTEFENSavedData state;
    /**
     * A HashMap gives no useful iteration order, which is why search sorts its results explicitly.
     */
    private final Map<UUID, Listing> listings = new HashMap<>();
    /**
     * Sum of every tax taken in buy; it is only added up and persisted, not paid into any account
     * here.
     */
    private long taxCollected = 0L;

    public MarketManager(WELTEFENSavedData state) {
        this.state = state;
    }

    // ---------------- read access ----------------

    public Listing get(UUID id) { return listings.get(id); }

    public long taxCollected() { return taxCollected; }

    public int size() { return listings.size(); }

    /**
     * Linear scan over all listings that returns a fresh list, empty when the seller has none;
     * createListing uses its size for the per-player limit.
     */
    public List<Listing> getPlayerListings(UUID seller) {
        List<Listing> list = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.seller().equals(seller)) list.add(l);
        }
        return list;
    }

    // ---------------- commands ----------------

    /**
     * Create a sell order from the given inventory slot.
     *
     * @param seller        the player creating the listing (items are removed now)
     * @param refSlot       inventory slot holding the reference item; that item
     *                      fixes which item type is sold
     * @param quantity      total items of that type to sell
     * @param unitPriceCents per-unit price in cents
     */
    public OpResult createListing(class_3222 seller, int refSlot, int quantity, long unitPriceCents) {
        WELTEFENConfig cfg = WELTEFENConfig.CONFIG;
        // Every check runs before any item is removed, so a failed request leaves the inventory
        // untouched.
        if (quantity <= 0) return OpResult.fail("weltefen.market.invalid_quantity");
        // Config bounds are converted to cents and the range is inclusive at both ends.
        long minP = Monascales.toCents(cfg.minPrice.get());
        long maxP = Monascales.toCents(cfg.maxPrice.get());
        if (unitPriceCents < minP || unitPriceCents > maxP) {
            return OpResult.fail("weltefen.market.invalid_price",
                    Monascales.formatWithSymbol(minP), Monascales.formatWithSymbol(maxP));
        }
        // A player who already holds exactly the maximum number of listings is refused.
        if (getPlayerListings(seller.method_5667()).size() >= cfg.maxListingsPerPlayer.get()) {
            return OpResult.fail("weltefen.market.too_many_listings", cfg.maxListingsPerPlayer.get());
        }

        class_1661 inv = seller.method_31548();
        // Only the field_7547 list is indexed, and the bounds check keeps a bad slot from
        // throwing.
        if (refSlot < 0 || refSlot >= inv.field_7547.size()) {
            return OpResult.fail("weltefen.market.invalid_slot");
        }
        class_1799 ref = inv.field_7547.get(refSlot);
        if (ref.method_7960()) return OpResult.fail("weltefen.market.empty_slot");

        // template of one item of this exact type
        class_1799 template = ref.method_7972();
        template.method_7939(1);

        // Counts matching items across the whole inventory, not just refSlot, so 40 in the slot
        // plus 30 elsewhere allows listing up to 70.
        int available = InventoryUtil.countMatching(inv, template);
        if (available < quantity) {
            return OpResult.fail("weltefen.market.not_enough_items", available, quantity);
        }
        // Runs only after the count check above, so exactly quantity items are taken, with refSlot
        // passed along.
        InventoryUtil.removeMatchingPreferSlot(inv, template, quantity, refSlot);
        // Push the inventory change to the client immediately.
        InventoryUtil.syncInventory(seller);

        long now = System.currentTimeMillis();
        // A duration of zero or less yields expires 0, which Listing treats as never; 48 hours
        // gives now plus 172,800,000 ms.
        long expires = cfg.listingDurationHours.get() > 0
                ? now + cfg.listingDurationHours.get() * 3_600_000L : 0L;
        // A random id keys the listing in the map and is what buy and cancel look it up by.
        Listing listing = new Listing(UUID.randomUUID(), seller.method_5667(),
                seller.method_7334().getName(), template, quantity, unitPriceCents, now, expires);
        listings.put(listing.id(), listing);
        state.method_80();

        return OpResult.okAmount("weltefen.market.listed", unitPriceCents, quantity,
                template.method_7964().getString());
    }

    /** Purchase a listing (fully or partially). Items go to buyer, payment to seller. */
    public OpResult buy(class_3222 buyer, UUID listingId, int quantity) {
        Listing l = listings.get(listingId);
        if (l == null) return OpResult.fail("weltefen.market.listing_gone");
        // Sellers cannot fill their own offers.
        if (l.seller().equals(buyer.method_5667())) return OpResult.fail("weltefen.market.cannot_buy_own");
        // Partial fills are allowed, from one up to the listing's remaining quantity.
        if (quantity <= 0 || quantity > l.quantity()) return OpResult.fail("weltefen.market.invalid_quantity");

        long cost = l.totalForCents(quantity);
        // Funds are checked before the withdrawal below.
        if (!state.economy().has(buyer.method_5667(), cost)) {
            return OpResult.fail("weltefen.market.insufficient_funds", Monascales.formatWithSymbol(cost));
        }

        // money
        state.economy().withdraw(buyer.method_5667(), cost);
        double taxPct = WELTEFENConfig.CONFIG.marketTaxPercent.get();
        // Tax is rounded to the nearest cent and the seller gets the rest, so tax plus net always
        // equals cost: 333 cents at 5% gives tax 17 and net 316.
        long tax = Math.round(cost * taxPct / 100.0);
        long net = cost - tax;
        state.economy().deposit(l.seller(), net);
        taxCollected += tax;

        // items
        class_1799 template = l.template();
        // Delivery uses the listing's template before the quantity is lowered.
        deliver(buyer, template, quantity);
        // Push the inventory change to the client immediately.
        InventoryUtil.syncInventory(buyer);

        l.setQuantity(l.quantity() - quantity);
        // After removal the local l is still used for logging, stats and notification below.
        if (l.quantity() <= 0) listings.remove(listingId);

        // Price signal: the fill price is the listing unit price; the trading
        // rules decide whether this fill moves the price.
        boolean affectsPrice = state.trading().affectsPrice(l.seller(), buyer.method_5667(), l.itemKey());
        // Converts the unit price from cents to a fractional currency amount for the price
        // history.
        double fillPrice = Monascales.toMonascales(l.unitPriceCents());
        state.marketData().recordFill(l.itemKey(), fillPrice, quantity, affectsPrice,
                InventoryUtil.gameTime(buyer));

        // Always-on purchase log: every market sale is recorded unconditionally.
        WELTEFENLog.event("MARKET_BUY")
                .actor(buyer.method_5667(), buyer.method_7334().getName())
                .str("item", l.itemKey()).num("qty", quantity)
                .num("cost", cost).num("tax", tax).num("sellerNet", net)
                .str("seller", l.sellerName())
                .dec("fillPrice", fillPrice).bool("priceMoved", affectsPrice)
                .num("buyerBalAfter", state.economy().getBalance(buyer.method_5667()))
                .emit();

        // Sold/purchased statistics, recorded always and independent of the
        // price-move rule.
        long nowMs = System.currentTimeMillis();
        // The buyer is recorded at gross cost, the seller at net plus tax.
        state.stats().recordPurchase(buyer.method_5667(), l.itemKey(), quantity, cost, nowMs);
        state.stats().recordSale(l.seller(), l.itemKey(), quantity, net, tax, nowMs);

        // The seller is only told when online and the server reference is available; offline
        // sellers simply get no message.
        class_3222 sellerPlayer = buyer.method_5682() == null ? null
                : buyer.method_5682().method_3760().method_14602(l.seller());
        if (sellerPlayer != null) {
            sellerPlayer.method_43496(ServerLang.chat(sellerPlayer, "weltefen.notify.item_sold",
                    quantity, template.method_7964(), Monascales.formatWithSymbol(net)));
        }

        state.method_80();
        return OpResult.okAmount("weltefen.market.bought", cost, quantity,
                template.method_7964().getString());
    }

    /** Cancel a listing. Only the seller, or an admin, may cancel. */
    public OpResult cancelListing(class_3222 player, UUID listingId, boolean admin) {
        // Items are mailed rather than placed in an inventory, so cancelling works while the
        // seller is offline.
        Listing l = listings.get(listingId);
        if (l == null) return OpResult.fail("weltefen.market.listing_gone");
        // The admin flag skips the ownership check entirely.
        if (!admin && !l.seller().equals(player.method_5667())) {
            return OpResult.fail("weltefen.market.not_owner");
        }
        listings.remove(listingId);
        state.mailbox().addItems(l.seller(), l.template(), l.quantity(),
                "weltefen.mail.listing_cancelled", System.currentTimeMillis());
        state.method_80();
        return OpResult.ok("weltefen.market.cancelled");
    }

    /** Remove a listing and mail its items back to the seller. */
    public boolean removeListing(UUID listingId) {
        // Takes no player and checks no ownership; it returns false when the id is unknown.
        Listing l = listings.remove(listingId);
        if (l == null) return false;
        state.mailbox().addItems(l.seller(), l.template(), l.quantity(),
                "weltefen.mail.listing_removed", System.currentTimeMillis());
        state.method_80();
        return true;
    }

    // ---------------- search ----------------

    public SearchResult search(String query, SortFilter filter, int page) {
        int pageSize = WELTEFENConfig.CONFIG.marketPageSize.get();
        // A null or blank query becomes empty, which matches every listing.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Listing> all = new ArrayList<>();
        for (Listing l : listings.values()) {
            // Listings at zero quantity are never shown.
            if (l.quantity() <= 0) continue;
            if (!q.isEmpty()) {
                String name = l.displayName().toLowerCase(Locale.ROOT);
                String key = l.itemKey().toLowerCase(Locale.ROOT);
                // Case-insensitive substring match against either the display name or the item
                // key.
                if (!name.contains(q) && !key.contains(q)) continue;
            }
            all.add(l);
        }
        sort(all, filter);
        int total = all.size();
        // Ceiling division with at least one page: 23 results at page size 10 give (23 + 9) / 10 =
        // 3 pages, and 0 results still give 1.
        int totalPages = Math.max(1, (total + pageSize - 1) / pageSize);
        // Out-of-range pages are clamped, so page 7 of 3 shows page index 2 and a negative page
        // shows 0.
        int p = Math.max(0, Math.min(page, totalPages - 1));
        int from = p * pageSize;
        int to = Math.min(from + pageSize, total);
        // Page index 2 of that example covers indices 20 to 23; the sublist is copied so the
        // result does not stay a view of the working list.
        List<Listing> pageList = from < to ? new ArrayList<>(all.subList(from, to)) : Collections.emptyList();
        return new SearchResult(pageList, p, totalPages, total);
    }

    private void sort(List<Listing> list, SortFilter filter) {
        Comparator<Listing> cmp;
        // filter must be non-null, since a switch on a null enum value throws
        // NullPointerException.
        switch (filter) {
            case PRICE_ASC -> cmp = Comparator.comparingLong(Listing::unitPriceCents);
            case PRICE_DESC -> cmp = Comparator.comparingLong(Listing::unitPriceCents).reversed();
            case OLDEST -> cmp = Comparator.comparingLong(Listing::createdAt);
            case QUANTITY_DESC -> cmp = Comparator.comparingInt(Listing::quantity).reversed();
            case NAME_ASC -> cmp = Comparator.comparing(Listing::displayName, String.CASE_INSENSITIVE_ORDER);
            case RECENT -> cmp = Comparator.comparingLong(Listing::createdAt).reversed();
            // Falls back to the same newest-first order as RECENT.
            default -> cmp = Comparator.comparingLong(Listing::createdAt).reversed();
        }
        list.sort(cmp);
    }

    // ---------------- maintenance ----------------

    /** Expire listings past their expiry time and mail the items back to their sellers. */
    public void tickExpiry(MinecraftServer server) {
        // One timestamp is used for every expiry test and mail entry in this pass.
        long now = System.currentTimeMillis();
        // Expired listings are collected first and removed afterwards so the map is not modified
        // while its values are being iterated.
        List<Listing> expired = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.isExpired(now)) expired.add(l);
        }
        for (Listing l : expired) {
            listings.remove(l.id());
            // Only the remaining quantity is mailed back, since sold units already left the
            // listing.
            state.mailbox().addItems(l.seller(), l.template(), l.quantity(),
                    "weltefen.mail.listing_expired", now);
            class_3222 sellerPlayer = server.method_3760().method_14602(l.seller());
            if (sellerPlayer != null) sellerPlayer.method_43496(ServerLang.chat(sellerPlayer, "weltefen.notify.listing_expired", l.template().method_7964()));
        }
        // State is only flagged when something actually expired.
        if (!expired.isEmpty()) state.method_80();
    }

    // ---------------- helpers ----------------

    private void deliver(class_3222 buyer, class_1799 template, int quantity) {
        // Items go into the buyer's inventory in full stacks; whatever does not
        // fit is sent to the buyer's mailbox.
        int max = Math.max(1, template.method_7914());
        long now = System.currentTimeMillis();
        int remaining = quantity;
        while (remaining > 0) {
            // Splits into stack-sized pieces: 150 units with a limit of 64 become 64, 64 and 22.
            int n = Math.min(max, remaining);
            // A fresh copy each pass keeps the shared template unchanged.
            class_1799 s = template.method_7972();
            s.method_7939(n);
            buyer.method_31548().method_7394(s);
            // Whatever count is still left in s after the inventory insert is treated as not
            // fitting and is mailed to the buyer.
            if (!s.method_7960()) {
                state.mailbox().addItemStack(buyer.method_5667(), s, "weltefen.mail.purchase", now);
            }
            remaining -= n;
        }
    }

    // ---------------- persistence ----------------

    public class_2487 save(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        // Each listing becomes its own compound in the list.
        for (Listing l : listings.values()) list.add(l.save(registries));
        tag.method_10566("listings", list);
        tag.method_10544("taxCollected", taxCollected);
        return tag;
    }

    public void load(class_2487 tag, class_7225.class_7874 registries) {
        // Cleared first so loading replaces the current listings instead of merging with them.
        listings.clear();
        // 10 = compound tag type
        class_2499 list = tag.method_10554("listings", 10);
        for (int i = 0; i < list.size(); i++) {
            Listing l = Listing.load(list.method_10602(i), registries);
            // If two stored entries share an id, the later one overwrites the earlier.
            listings.put(l.id(), l);
        }
        taxCollected = tag.method_10537("taxCollected");
    }
}

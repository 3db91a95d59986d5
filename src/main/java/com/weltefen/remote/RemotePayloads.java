/*
 * Turns rows from the shared authority (Gson objects) into NBT tags for the client screens: a
 * filtered, sorted and paged market catalogue, an auction page ordered by end time, and a player
 * dashboard. The dashboard mixes authoritative balance, listings, auctions and mail with locally
 * saved counters, history and positions. Item payload strings pass through a shared bounded cache
 * in stack, so searching and name sorting do not decode the same string twice. listingEntry and
 * auctionEntry build single rows and are reused by stats for the player's own snapshot.
 */
package com.weltefen.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.market.SortFilter;
import com.weltefen.network.ShopPayloads;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.stats.PlayerStats;
import com.weltefen.stats.TransactionRecord;
import com.weltefen.trading.MarketIndex;
import com.weltefen.trading.Position;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.Monascales;
import com.weltefen.util.StackNbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Construit les réponses d'interface depuis l'autorité partagée :
 * catalogue filtré/paginé, enchères, stats et courrier.
 */
public final class RemotePayloads {

    /**
     * Only static helpers; no instance is ever created.
     */
    private RemotePayloads() {}

    /** Cache LRU borné des objets décodés depuis les lignes de l'autorité. */
    private static final int CACHE_MAX = 4096;
    /**
     * The access-order flag (true) makes every get move its entry to the tail, so eviction drops
     * the least recently used payload. The get and put in stack are separate calls, so two callers
     * may both decode one payload; the later put replaces the entry.
     */
    private static final Map<String, ItemStack> DECODED =
            Collections.synchronizedMap(new LinkedHashMap<>(256, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, ItemStack> eldest) {
                    // Checked after each put; the 4097th distinct payload evicts one eldest entry,
                    // keeping the size at CACHE_MAX.
                    return size() > CACHE_MAX;
                }
            });

    private static ItemStack stack(HolderLookup.Provider registries, JsonObject row) {
        String payload = AuthorityClient.stringOf(row, "item");
        // A row without an item payload yields EMPTY and never enters the cache.
        if (payload.isEmpty()) return ItemStack.EMPTY;
        ItemStack cached = DECODED.get(payload);
        if (cached == null) {
            // Keyed by the raw payload string, so rows carrying identical payloads share one
            // decoded stack.
            cached = ItemCodec.decode(registries, payload);
            DECODED.put(payload, cached);
        }
        // Each caller gets its own copy, so changes to a returned stack never reach the cached
        // instance.
        return cached.copy();
    }

    /**
     * Drops every decoded stack; the next stack call decodes again.
     */
    public static void clearCache() {
        DECODED.clear();
    }

    /**
     * A missing or malformed id does not throw; it falls back to a UUID with both halves zero, so
     * the row still builds an entry.
     */
    private static UUID uuid(JsonObject row, String field) {
        try {
            return UUID.fromString(AuthorityClient.stringOf(row, field));
        } catch (Exception e) {
            return new UUID(0, 0);
        }
    }

    private static String sellerName(JsonObject row) {
        String n = AuthorityClient.stringOf(row, "seller_name");
        return n.isEmpty() ? "?" : n;
    }

    // ── Catalogue ─────────────────────────────────────────────────────────────

    public static CompoundTag marketPage(SharedEconomy eco, ServerPlayer viewer,
                                         String query, int filterOrdinal, int page) {
        HolderLookup.Provider reg = viewer.registryAccess();
        UUID me = viewer.getUUID();
        // Null becomes empty, and trimming plus Locale.ROOT lower-casing keeps matching
        // independent of the server locale.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);

        List<JsonObject> all = new ArrayList<>();
        for (JsonObject row : eco.listings()) {
            // Listings with zero or negative quantity never reach the catalogue, even without a
            // search.
            if (AuthorityClient.intOf(row, "quantity") <= 0) continue;
            if (!q.isEmpty()) {
                // Items are decoded only when there is a query; a row matches if the query is a
                // substring of its lower-cased hover name or its item key.
                ItemStack s = stack(reg, row);
                String display = s.isEmpty() ? "" : s.getHoverName().getString().toLowerCase(Locale.ROOT);
                String key = s.isEmpty() ? "" : ItemKeys.of(s).toLowerCase(Locale.ROOT);
                if (!display.contains(q) && !key.contains(q)) continue;
            }
            all.add(row);
        }

        // A bad ordinal is clamped rather than thrown: negative gives the first filter, and
        // anything past the end gives the last.
        sortListings(all, reg, SortFilter.values()[
                Math.max(0, Math.min(filterOrdinal, SortFilter.values().length - 1))]);

        int pageSize = WELTEFENConfig.CONFIG.marketPageSize.get();
        int total = all.size();
        // Ceiling division assumes a positive page size, and an empty result still reports one
        // page; for example, 25 rows with size 10 give (25 + 9) / 10 = 3 pages.
        int totalPages = Math.max(1, (total + pageSize - 1) / pageSize);
        // Out-of-range pages are clamped; page 7 of 3 becomes 2, giving from = 20 and to = min(30,
        // 25) = 25.
        int p = Math.max(0, Math.min(page, totalPages - 1));
        int from = p * pageSize;
        int to = Math.min(from + pageSize, total);

        CompoundTag tag = new CompoundTag();
        // The clamped page is written back, so the client can correct an index it asked for out of
        // range.
        tag.putInt("page", p);
        tag.putInt("totalPages", totalPages);
        tag.putInt("total", total);

        ListTag items = new ListTag();
        for (int i = from; i < to; i++) items.add(listingEntry(all.get(i), me, reg));
        tag.put("items", items);
        return tag;
    }

    public static CompoundTag listingEntry(JsonObject row, UUID viewer, HolderLookup.Provider reg) {
        CompoundTag e = new CompoundTag();
        e.putUUID("id", uuid(row, "id"));
        e.put("stack", StackNbt.save(reg, stack(reg, row)));
        e.putInt("qty", AuthorityClient.intOf(row, "quantity"));
        e.putLong("price", AuthorityClient.longOf(row, "unit_price"));
        e.putString("seller", sellerName(row));
        // The entry is marked own when the seller UUID equals the viewer's, which lets the client
        // offer owner-only actions.
        e.putBoolean("own", uuid(row, "seller").equals(viewer));
        return e;
    }

    private static void sortListings(List<JsonObject> list, HolderLookup.Provider reg, SortFilter f) {
        // The explicit JsonObject type witness is needed because calling reversed() stops the
        // lambda's type being inferred. Any other filter sorts newest first by created_at.
        Comparator<JsonObject> cmp = switch (f) {
            case PRICE_ASC -> Comparator.comparingLong(r -> AuthorityClient.longOf(r, "unit_price"));
            case PRICE_DESC -> Comparator.<JsonObject>comparingLong(r ->
                    AuthorityClient.longOf(r, "unit_price")).reversed();
            case OLDEST -> Comparator.comparingLong(r -> AuthorityClient.longOf(r, "created_at"));
            case QUANTITY_DESC -> Comparator.<JsonObject>comparingInt(r ->
                    AuthorityClient.intOf(r, "quantity")).reversed();
            // Name sorting decodes through the cache on each comparison and compares without
            // regard to case.
            case NAME_ASC -> Comparator.comparing(
                    r -> stack(reg, r).getHoverName().getString(), String.CASE_INSENSITIVE_ORDER);
            default -> Comparator.<JsonObject>comparingLong(r ->
                    AuthorityClient.longOf(r, "created_at")).reversed();
        };
        // List.sort is stable, so rows that tie keep the order the authority returned.
        list.sort(cmp);
    }

    // ── Enchères ──────────────────────────────────────────────────────────────

    public static CompoundTag auctionPage(SharedEconomy eco, ServerPlayer viewer, String query, int page) {
        HolderLookup.Provider reg = viewer.registryAccess();
        UUID me = viewer.getUUID();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);

        List<JsonObject> all = new ArrayList<>();
        // Unlike the catalogue, auctions are not filtered by quantity, and a search matches only
        // the hover name, not the item key.
        for (JsonObject row : eco.auctions()) {
            if (!q.isEmpty()) {
                ItemStack s = stack(reg, row);
                String display = s.isEmpty() ? "" : s.getHoverName().getString().toLowerCase(Locale.ROOT);
                if (!display.contains(q)) continue;
            }
            all.add(row);
        }
        // Bientôt finies d'abord.
        all.sort(Comparator.comparingLong(r -> AuthorityClient.longOf(r, "ends_at")));

        int pageSize = WELTEFENConfig.CONFIG.marketPageSize.get();
        int total = all.size();
        int totalPages = Math.max(1, (total + pageSize - 1) / pageSize);
        int p = Math.max(0, Math.min(page, totalPages - 1));
        int from = p * pageSize;
        int to = Math.min(from + pageSize, total);

        CompoundTag tag = new CompoundTag();
        tag.putInt("page", p);
        tag.putInt("totalPages", totalPages);
        tag.putInt("total", total);
        ListTag items = new ListTag();
        for (int i = from; i < to; i++) items.add(auctionEntry(all.get(i), me, reg));
        tag.put("items", items);
        return tag;
    }

    public static CompoundTag auctionEntry(JsonObject row, UUID viewer, HolderLookup.Provider reg) {
        long current = AuthorityClient.longOf(row, "current_bid");
        long start = AuthorityClient.longOf(row, "start_price");
        // A bid counts only when current_bid is positive and a bidder is named. Otherwise the
        // displayed floor is the start price.
        boolean hasBid = current > 0 && !AuthorityClient.stringOf(row, "bidder").isEmpty();
        long floor = hasBid ? current : start;

        CompoundTag e = new CompoundTag();
        e.putUUID("id", uuid(row, "id"));
        e.put("stack", StackNbt.save(reg, stack(reg, row)));
        e.putInt("qty", AuthorityClient.intOf(row, "quantity"));
        e.putLong("bid", floor);
        // The client receives the smallest acceptable next bid already computed, so it does not
        // repeat the increment rule.
        e.putLong("minNext", minNextBid(floor, hasBid));
        e.putLong("buyout", AuthorityClient.longOf(row, "buyout"));
        String bidderName = AuthorityClient.stringOf(row, "bidder_name");
        e.putString("bidder", bidderName.isEmpty() ? "" : bidderName);
        e.putLong("ends", AuthorityClient.longOf(row, "ends_at"));
        e.putBoolean("own", uuid(row, "seller").equals(viewer));
        e.putBoolean("hasBid", hasBid);
        e.putString("seller", sellerName(row));
        return e;
    }

    /** Enchère minimale suivante. */
    public static long minNextBid(long floor, boolean hasBid) {
        // With no bid yet, the first bid may equal the floor.
        if (!hasBid) return floor;
        double pct = WELTEFENConfig.CONFIG.auctionMinIncrementPercent.get();
        // The increment is a rounded percentage of the floor, never below 1. At 5 %, a floor of
        // 1000 gives 1050, a floor of 10 gives round(0.5) = 1, so 11, and a floor of 5 gives
        // round(0.25) = 0, raised to 1, so 6.
        return floor + Math.max(1L, Math.round(floor * pct / 100.0d));
    }

    // ── Stats, courrier ───────────────────────────────────────────────────────

    /**
     * Tableau de bord du joueur : compteurs LOCAUX (PlayerStats),
     * solde + annonces + enchères AUTORITAIRES, courrier autoritaire.
     */
    public static CompoundTag stats(SharedEconomy eco, WELTEFENSavedData data, ServerPlayer viewer) {
        UUID id = viewer.getUUID();
        HolderLookup.Provider reg = viewer.registryAccess();
        CompoundTag tag = new CompoundTag();

        tag.putLong("balance", eco.balance(id));
        long dailyAmount = Monascales.toCents(WELTEFENConfig.CONFIG.dailyReward.get());
        // The cooldown is converted from hours to milliseconds, and readyIn never goes negative. A
        // 24 h cooldown with the last claim 20 h ago leaves 14,400,000 ms.
        long cooldown = WELTEFENConfig.CONFIG.dailyRewardHours.get() * 3_600_000L;
        long last = eco.lastDaily(id);
        long readyIn = Math.max(0, cooldown - (System.currentTimeMillis() - last));
        tag.putLong("dailyAmount", dailyAmount);
        tag.putLong("dailyReadyIn", readyIn);

        // Compteurs de perfs locaux
        PlayerStats s = data.stats().get(id);
        tag.put("counters", s.save());
        // Day counters are reported only when the stored day index equals today's epoch day
        // (milliseconds divided by 86,400,000). Counters left over from an earlier day show as 0.
        boolean sameDay = s.dayEpoch == (System.currentTimeMillis() / 86_400_000L);
        tag.putLong("dayPnl", sameDay ? s.dayPnl : 0L);
        tag.putLong("dayOpened", sameDay ? s.dayOpened : 0L);
        tag.putLong("dayClosed", sameDay ? s.dayClosed : 0L);
        tag.putLong("dayLiquidations", sameDay ? s.dayLiquidations : 0L);

        // Historique LOCAL des transactions
        ListTag history = new ListTag();
        for (TransactionRecord r : data.stats().history(id)) {
            CompoundTag h = new CompoundTag();
            h.putString("type", r.type().name());
            h.putString("desc", r.description());
            h.putInt("qty", r.quantity());
            h.putLong("amt", r.amountCents());
            h.putLong("ts", r.timestamp());
            history.add(h);
        }
        tag.put("history", history);

        // Annonces + enchères AUTORITAIRES du joueur
        JsonObject snap = eco.playerSnapshot(id);
        ListTag listings = new ListTag();
        // A null snapshot or a missing or non-array field gives an empty list, and elements that
        // are not objects are skipped. The other lists follow the same rule.
        if (snap != null && snap.has("listings") && snap.get("listings").isJsonArray()) {
            for (JsonElement el : snap.getAsJsonArray("listings")) {
                if (el.isJsonObject()) listings.add(listingEntry(el.getAsJsonObject(), id, reg));
            }
        }
        tag.put("listings", listings);

        ListTag auctionList = new ListTag();
        if (snap != null && snap.has("auctions") && snap.get("auctions").isJsonArray()) {
            for (JsonElement el : snap.getAsJsonArray("auctions")) {
                if (el.isJsonObject()) auctionList.add(auctionEntry(el.getAsJsonObject(), id, reg));
            }
        }
        tag.put("auctions", auctionList);

        // Positions (état LOCAL)
        ListTag positions = new ListTag();
        for (Position p : data.trading().getPlayerPositions(id)) {
            MarketIndex idx = data.marketData().peek(p.itemKey());
            // Each position is valued at the current index price when the market has one, and
            // falls back to the position's entry price otherwise.
            double price = idx != null ? idx.price() : p.entryPrice();
            positions.add(ShopPayloads.positionEntry(p, price, reg));
        }
        tag.put("positions", positions);

        // Courrier AUTORITAIRE (argent ou objets)
        ListTag mail = new ListTag();
        for (JsonObject m : eco.mail(id)) {
            long cents = AuthorityClient.longOf(m, "cents");
            ItemStack st = stack(reg, m);
            CompoundTag mt = new CompoundTag();
            mt.putUUID("id", uuid(m, "id"));
            // Mail counts as money only when it has a positive amount and no item; mail with both
            // still reports its cents in money.
            mt.putBoolean("isMoney", cents > 0 && st.isEmpty());
            mt.putLong("money", cents);
            mt.put("stack", StackNbt.save(reg, st));
            mt.putString("reason", AuthorityClient.stringOf(m, "reason"));
            mt.putLong("ts", AuthorityClient.longOf(m, "created_at"));
            mail.add(mt);
        }
        tag.put("mail", mail);
        return tag;
    }
}

/*
 * Builds client-to-server shop requests. Each public method fills a fresh compound tag with its
 * parameters and passes it, with a fixed action constant, to send. send wraps them in a
 * ShopActionC2S and hands that to ClientNetwork.toServer. Market, auction and server-shop actions
 * start from a shared context tag (marketCtx, auctionCtx or shopCtx) that holds the caller's
 * query, page and filter or category, then add their own keys. The class keeps no state, so calls
 * can come in any order; ClientNetwork.toServer drops a message with only a debug log when the
 * server cannot receive its channel.
 */
package com.weltefen.client;

import com.weltefen.network.packets.ShopActionC2S;

import java.util.UUID;

import net.minecraft.class_2487;

/**
 * Fonctions d'action client→serveur.
 *
 * <p>
 * Chaque envoi construit un {@link ShopActionC2S} avec le bon identifiant
 * d'action et le bon tag de parametres, puis l'emballe via
 * {@link ClientNetwork#toServer}. L'ecran n'a donc pas a connaitre le protocole
 * reseau, il appelle simplement ces methodes.
 */
public final class ClientActions {

    private ClientActions() {
    }

    /**
     * Single exit point for every action. The tag is not read back here, so each caller must put
     * exactly the keys the server expects for that action.
     */
    private static void send(ShopActionC2S.Action action, class_2487 tag) {
        ClientNetwork.toServer(new ShopActionC2S(action, tag));
    }

    // ===================== Navigation / Hôtel des Ventes =====================

    public static void open(int tab) {
        // Only the tab index is sent. No query or page context goes with it, unlike the list
        // requests below.
        class_2487 t = new class_2487();
        t.method_10569("tab", tab);
        send(ShopActionC2S.Action.OPEN, t);
    }

    public static void requestMarket(String query, int filter, int page) {
        send(ShopActionC2S.Action.REQUEST_MARKET, marketCtx(query, filter, page));
    }

    /**
     * Price travels as a long in cents under "price", next to the market context, so the request
     * also carries the caller's current query, filter and page.
     */
    public static void createListing(int refSlot, int qty, long priceCents, String query, int filter, int page) {
        class_2487 t = marketCtx(query, filter, page);
        t.method_10569("refSlot", refSlot);
        t.method_10569("qty", qty);
        t.method_10544("price", priceCents);
        send(ShopActionC2S.Action.CREATE_LISTING, t);
    }

    /**
     * Listings are addressed by UUID under "id". qty lets a buyer take part of a listing rather
     * than all of it.
     */
    public static void buyListing(UUID id, int qty, String query, int filter, int page) {
        class_2487 t = marketCtx(query, filter, page);
        t.method_25927("id", id);
        t.method_10569("qty", qty);
        send(ShopActionC2S.Action.BUY_LISTING, t);
    }

    public static void cancelListing(UUID id, String query, int filter, int page) {
        class_2487 t = marketCtx(query, filter, page);
        t.method_25927("id", id);
        send(ShopActionC2S.Action.CANCEL_LISTING, t);
    }

    // ===================== Maisons de vente (enchères) =====================

    public static void requestAuctions(String query, int page) {
        send(ShopActionC2S.Action.REQUEST_AUCTIONS, auctionCtx(query, page));
    }

    /**
     * start and buyout are sent as longs and duration as an int, all unchecked here; any range
     * rules are left to the receiver.
     */
    public static void createAuction(int refSlot, int qty, long start, long buyout, int duration, String query,
            int page) {
        class_2487 t = auctionCtx(query, page);
        t.method_10569("refSlot", refSlot);
        t.method_10569("qty", qty);
        t.method_10544("start", start);
        t.method_10544("buyout", buyout);
        t.method_10569("duration", duration);
        send(ShopActionC2S.Action.CREATE_AUCTION, t);
    }

    public static void bid(UUID id, long amount, String query, int page) {
        class_2487 t = auctionCtx(query, page);
        t.method_25927("id", id);
        t.method_10544("amount", amount);
        send(ShopActionC2S.Action.BID, t);
    }

    public static void buyout(UUID id, String query, int page) {
        class_2487 t = auctionCtx(query, page);
        t.method_25927("id", id);
        send(ShopActionC2S.Action.BUYOUT, t);
    }

    public static void cancelAuction(UUID id, String query, int page) {
        class_2487 t = auctionCtx(query, page);
        t.method_25927("id", id);
        send(ShopActionC2S.Action.CANCEL_AUCTION, t);
    }

    // ===================== Boutique serveur =====================

    public static void requestShop(String query, String category, int page) {
        send(ShopActionC2S.Action.REQUEST_SHOP, shopCtx(query, category, page));
    }

    public static void shopSell(String key, int qty, String query, String category, int page) {
        class_2487 t = shopCtx(query, category, page);
        t.method_10582("key", key);
        t.method_10569("qty", qty);
        send(ShopActionC2S.Action.SHOP_SELL, t);
    }

    public static void shopBuy(String key, int qty, String query, String category, int page) {
        class_2487 t = shopCtx(query, category, page);
        t.method_10582("key", key);
        t.method_10569("qty", qty);
        send(ShopActionC2S.Action.SHOP_BUY, t);
    }

    /**
     * Unlike marketCtx and auctionCtx, this clamps the page. A null query or category is sent as
     * an empty string.
     */
    private static class_2487 shopCtx(String query, String category, int page) {
        class_2487 t = new class_2487();
        t.method_10582("query", query == null ? "" : query);
        t.method_10582("cat", category == null ? "" : category);
        // Example: page -1 is sent as 0 and page 3 stays 3; no upper bound is applied.
        t.method_10569("page", Math.max(0, page));
        return t;
    }

    // ===================== Investissement =====================

    public static void requestQuotes() {
        // Carries no parameters, so an empty tag still goes out for the action to be sent.
        send(ShopActionC2S.Action.REQUEST_QUOTES, new class_2487());
    }

    public static void requestChart(String key) {
        class_2487 t = new class_2487();
        t.method_10582("key", key);
        send(ShopActionC2S.Action.REQUEST_CHART, t);
    }

    /**
     * Direction is a boolean under "long" (true for long, false for short). Leverage and margin
     * are passed through unchanged.
     */
    public static void openPosition(String key, boolean isLong, int leverage, long margin) {
        class_2487 t = new class_2487();
        t.method_10582("key", key);
        t.method_10556("long", isLong);
        t.method_10569("leverage", leverage);
        t.method_10544("margin", margin);
        send(ShopActionC2S.Action.OPEN_POSITION, t);
    }

    /**
     * Both the position UUID and its key are sent; key is not replaced when null, unlike
     * closeAllPositions.
     */
    public static void closePosition(UUID id, String key) {
        class_2487 t = new class_2487();
        t.method_25927("id", id);
        t.method_10582("key", key);
        send(ShopActionC2S.Action.CLOSE_POSITION, t);
    }

    public static void closeAllPositions(String key) {
        class_2487 t = new class_2487();
        // A null key becomes "", so the "key" entry is always present in the tag.
        t.method_10582("key", key == null ? "" : key);
        send(ShopActionC2S.Action.CLOSE_ALL_POSITIONS, t);
    }

    // ===================== Statistiques & classements =====================

    public static void requestStats() {
        send(ShopActionC2S.Action.REQUEST_STATS, new class_2487());
    }

    /**
     * The category is sent as a raw int with no range check on this side.
     */
    public static void requestLeaderboard(int category) {
        class_2487 t = new class_2487();
        t.method_10569("category", category);
        send(ShopActionC2S.Action.REQUEST_LEADERBOARD, t);
    }

    // ===================== Boîte aux lettres & récompenses =====================

    public static void claimMail(UUID id) {
        class_2487 t = new class_2487();
        t.method_25927("id", id);
        send(ShopActionC2S.Action.CLAIM_MAIL, t);
    }

    public static void claimAll() {
        send(ShopActionC2S.Action.CLAIM_ALL, new class_2487());
    }

    /**
     * Sends the DAILY_CLAIM action with an empty tag, like claimAll.
     */
    public static void claimDaily() {
        send(ShopActionC2S.Action.DAILY_CLAIM, new class_2487());
    }

    /**
     * Shared context for market actions: the query (null becomes "") plus filter and page. Callers
     * then add their own keys to the returned tag.
     */
    private static class_2487 marketCtx(String query, int filter, int page) {
        class_2487 t = new class_2487();
        t.method_10582("query", query == null ? "" : query);
        t.method_10569("filter", filter);
        // The page is stored as given, so a negative page reaches the server unchanged, unlike
        // shopCtx.
        t.method_10569("page", page);
        return t;
    }

    /**
     * Same as marketCtx but without a filter. Auction calls therefore carry only query and page as
     * context.
     */
    private static class_2487 auctionCtx(String query, int page) {
        class_2487 t = new class_2487();
        t.method_10582("query", query == null ? "" : query);
        t.method_10569("page", page);
        return t;
    }
}

/*
 * Turns each shop action a client sends into work on the server's saved economy data and answers
 * with fresh state for the acting player. handle first rejects requests that lack an id where one
 * is required, then forwards the actions in SHARED_ACTIONS to RemoteShopHandler whenever
 * SharedEconomy.get() returns an instance, and otherwise dispatches on the action against
 * WELTEFENSavedData. Most mutating cases follow the same order: run the operation, send its
 * OpResult toast, sync the balance, then resend the affected view, meaning the market page,
 * auction page, shop page, chart or stats. The private send helpers build those views from the
 * query, filter, page or key fields of the same request, so the client stays on the page it was
 * viewing.
 */
package com.weltefen.network;

import com.weltefen.auction.AuctionSearchResult;
import com.weltefen.leaderboard.LeaderboardEntry;
import com.weltefen.leaderboard.Leaderboards;
import com.weltefen.market.SearchResult;
import com.weltefen.market.SortFilter;
import com.weltefen.network.packets.ShopActionC2S;
import com.weltefen.network.packets.ShopDataS2C;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.remote.RemoteShopHandler;
import com.weltefen.remote.SharedEconomy;
import com.weltefen.util.OpResult;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side dispatcher for {@link ShopActionC2S} requests from the Shop GUI.
 *
 * <p>Every action is processed against the saved data, then the relevant fresh
 * data is pushed back to the acting player: an {@link OpResult} toast, their
 * updated balance, and a refreshed page for the affected tab.
 */
public final class ServerShopHandler {

    /**
     * Actions whose handling reads an "id" entry from the request tag; CLAIM_ALL and
     * CLOSE_ALL_POSITIONS act on everything the player owns and are left out.
     */
    private static final java.util.EnumSet<ShopActionC2S.Action> NEEDS_ID = java.util.EnumSet.of(
            ShopActionC2S.Action.BUY_LISTING, ShopActionC2S.Action.CANCEL_LISTING,
            ShopActionC2S.Action.BID, ShopActionC2S.Action.BUYOUT,
            ShopActionC2S.Action.CANCEL_AUCTION, ShopActionC2S.Action.CLOSE_POSITION,
            ShopActionC2S.Action.CLAIM_MAIL);

    /**
     * Actions that are forwarded to the shared economy's remote handler
     * instead of being processed locally while a shared economy is active.
     */
    private static final java.util.EnumSet<ShopActionC2S.Action> SHARED_ACTIONS = java.util.EnumSet.of(
            ShopActionC2S.Action.OPEN, ShopActionC2S.Action.REQUEST_MARKET,
            ShopActionC2S.Action.CREATE_LISTING, ShopActionC2S.Action.BUY_LISTING,
            ShopActionC2S.Action.CANCEL_LISTING, ShopActionC2S.Action.REQUEST_AUCTIONS,
            ShopActionC2S.Action.CREATE_AUCTION, ShopActionC2S.Action.BID,
            ShopActionC2S.Action.BUYOUT, ShopActionC2S.Action.CANCEL_AUCTION,
            ShopActionC2S.Action.REQUEST_STATS, ShopActionC2S.Action.CLAIM_MAIL,
            ShopActionC2S.Action.CLAIM_ALL, ShopActionC2S.Action.DAILY_CLAIM,
            ShopActionC2S.Action.OPEN_POSITION, ShopActionC2S.Action.CLOSE_POSITION,
            ShopActionC2S.Action.CLOSE_ALL_POSITIONS);

    private ServerShopHandler() {}

    /**
     * Entry point for every shop action; the registered receiver queues it on the server thread
     * with server.execute, so saved data is only touched from there.
     */
    public static void handle(class_3222 player, ShopActionC2S.Action action, class_2487 d) {
        // A player with no server gets no reply at all, not even a failure toast.
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        // This check runs before the shared-economy branch, so requests forwarded to the remote
        // handler are validated the same way as local ones.
        if (NEEDS_ID.contains(action) && !d.method_25928("id")) {
            WELTEFENNetwork.sendResult(player, OpResult.fail("weltefen.error.bad_request"));
            return;
        }
        // Shared mode: these actions are handled by the remote shop handler.
        SharedEconomy eco = SharedEconomy.get();
        // Actions outside SHARED_ACTIONS, such as quotes, charts, the server shop and
        // leaderboards, still fall through to local data while a shared economy is active.
        if (eco != null && SHARED_ACTIONS.contains(action)) {
            RemoteShopHandler.handle(player, eco, action, d);
            return;
        }
        WELTEFENSavedData data = WELTEFENSavedData.get(server);

        switch (action) {
            // ---- Session ----------------------------------------------------
            case OPEN -> {
                // Echoes the requested tab back, then sends the balance and a first market page
                // with an empty query, the RECENT filter and page 0, so the screen opens
                // populated.
                class_2487 open = new class_2487();
                open.method_10569("tab", d.method_10550("tab"));
                WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.OPEN_SCREEN, open);
                WELTEFENNetwork.syncBalance(player);
                sendMarketPage(player, data, "", SortFilter.RECENT.ordinal(), 0);
            }

            // ---- Direct trading --------------------------------------------
            case REQUEST_MARKET -> sendMarketPage(player, data,
                    d.method_10558("query"), d.method_10550("filter"), d.method_10550("page"));

            // The toast, balance and page refresh are sent whether the listing succeeded or
            // failed, and the page uses the query, filter and page carried by this same request.
            case CREATE_LISTING -> {
                OpResult r = data.market().createListing(player, d.method_10550("refSlot"),
                        d.method_10550("qty"), d.method_10537("price"));
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendMarketPage(player, data, d.method_10558("query"),
                        d.method_10550("filter"), d.method_10550("page"));
            }

            case BUY_LISTING -> {
                // The requested quantity is passed through unchanged; any limits on it are applied
                // by the market, not here.
                OpResult r = data.market().buy(player, d.method_25926("id"), d.method_10550("qty"));
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendMarketPage(player, data, d.method_10558("query"),
                        d.method_10550("filter"), d.method_10550("page"));
            }

            case CANCEL_LISTING -> {
                OpResult r = data.market().cancelListing(player, d.method_25926("id"), false);
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendMarketPage(player, data, d.method_10558("query"),
                        d.method_10550("filter"), d.method_10550("page"));
            }

            // ---- Auctions --------------------------------------------------
            case REQUEST_AUCTIONS -> sendAuctionPage(player, data,
                    d.method_10558("query"), d.method_10550("page"));

            // The start price and buyout are read as longs and the duration as an int, with no
            // checks here; the auction store decides whether they are acceptable.
            case CREATE_AUCTION -> {
                OpResult r = data.auctions().createAuction(player, d.method_10550("refSlot"),
                        d.method_10550("qty"),
                        d.method_10537("start"),
                        d.method_10537("buyout"),
                        d.method_10550("duration"));
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendAuctionPage(player, data, d.method_10558("query"), d.method_10550("page"));
            }

            case BID -> {
                // The bid amount goes straight to the auction store, and the auction page is
                // refreshed afterwards so the player sees the new high bid or the unchanged one.
                OpResult r = data.auctions().bid(player, d.method_25926("id"),
                        d.method_10537("amount"));
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendAuctionPage(player, data, d.method_10558("query"), d.method_10550("page"));
            }

            case BUYOUT -> {
                OpResult r = data.auctions().buyout(player, d.method_25926("id"));
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendAuctionPage(player, data, d.method_10558("query"), d.method_10550("page"));
            }

            case CANCEL_AUCTION -> {
                OpResult r = data.auctions().cancel(player, d.method_25926("id"), false);
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendAuctionPage(player, data, d.method_10558("query"), d.method_10550("page"));
            }

            // ---- Trading (indices) -----------------------------------------
            case REQUEST_QUOTES -> WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.QUOTES,
                    ShopPayloads.quotes(data.marketData().all(),
                            data.trading().positionCountByItem(player.method_5667()),
                            player.method_37908().method_30349()));

            // When the request has no key, or an empty one, sendChart returns without sending
            // anything.
            case REQUEST_CHART -> sendChart(player, data, d.method_10558("key"));

            // Receives the whole request tag because the shop page is built from its query, cat
            // and page fields.
            case REQUEST_SHOP -> sendShopPage(player, data, d);

            // Wall-clock time is passed in, so the server shop judges the sale against the moment
            // it is handled.
            case SHOP_SELL -> {
                OpResult r = data.serverShop().sellToServer(player, d.method_10558("key"),
                        d.method_10550("qty"), System.currentTimeMillis());
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendShopPage(player, data, d);
            }

            case SHOP_BUY -> {
                OpResult r = data.serverShop().buyFromServer(player, d.method_10558("key"),
                        d.method_10550("qty"), System.currentTimeMillis());
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendShopPage(player, data, d);
            }

            // After opening, only the chart for the traded key is refreshed; the quotes list is
            // not resent here.
            case OPEN_POSITION -> {
                OpResult r = data.trading().openPosition(player, d.method_10558("key"),
                        d.method_10577("long"), d.method_10550("leverage"),
                        d.method_10537("margin"));
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendChart(player, data, d.method_10558("key"));
            }

            // The chart refreshed afterwards comes from the request's "key" field, not from the
            // closed position, so a request without a key gets the toast and balance but no chart.
            case CLOSE_POSITION -> {
                OpResult r = data.trading().closePosition(player, d.method_25926("id"));
                WELTEFENNetwork.sendResult(player, r);
                WELTEFENNetwork.syncBalance(player);
                sendChart(player, data, d.method_10558("key"));
            }

            case CLOSE_ALL_POSITIONS -> {
                // The count of closed positions is reported as success even when it is zero.
                // Quotes are resent too because the per-item position counts shown there change.
                int n = data.trading().closeAllPositions(player, d.method_10558("key"));
                WELTEFENNetwork.sendResult(player, OpResult.ok("weltefen.trade.closed_all", n));
                WELTEFENNetwork.syncBalance(player);
                sendChart(player, data, d.method_10558("key"));
                WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.QUOTES,
                        ShopPayloads.quotes(data.marketData().all(),
                                data.trading().positionCountByItem(player.method_5667()),
                                player.method_37908().method_30349()));
            }

            // ---- Analytics -------------------------------------------------
            case REQUEST_STATS -> WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.STATS,
                    ShopPayloads.stats(data, player));

            case REQUEST_LEADERBOARD -> {
                // Out-of-range categories are clamped, not rejected: with four categories, -3
                // becomes 0 and 42 becomes 3. At most 10 entries are requested.
                int cat = clampCategory(d.method_10550("category"));
                java.util.List<LeaderboardEntry> entries = com.weltefen.leaderboard.Leaderboards
                        .compute(data, server, Leaderboards.Category.values()[cat], 10);
                WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.LEADERBOARD,
                        ShopPayloads.leaderboard(cat, entries));
            }

            // ---- Mail / daily ----------------------------------------------
            case CLAIM_MAIL -> {
                // The mailbox reports only true or false, so no reason for a failed claim reaches
                // the client.
                boolean ok = data.mailbox().claim(player, d.method_25926("id"));
                WELTEFENNetwork.sendResult(player, ok
                        ? OpResult.ok("weltefen.mail.claimed")
                        : OpResult.fail("weltefen.mail.claim_failed"));
                WELTEFENNetwork.syncBalance(player);
                WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.STATS,
                        ShopPayloads.stats(data, player));
            }

            case CLAIM_ALL -> {
                // Always reported as success with the number claimed, zero included.
                int n = data.mailbox().claimAll(player);
                WELTEFENNetwork.sendResult(player, OpResult.ok("weltefen.cmd.claim_done", n));
                WELTEFENNetwork.syncBalance(player);
                WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.STATS,
                        ShopPayloads.stats(data, player));
            }

            case DAILY_CLAIM -> {
                // The configured reward is converted to cents before the claim so it matches the
                // balance units.
                long amount = com.weltefen.util.Monascales.toCents(
                        com.weltefen.config.WELTEFENConfig.CONFIG.dailyReward.get());
                // The long literal makes the product long, so a large hour setting cannot overflow
                // int; 24 hours gives 86,400,000 ms.
                long cooldownMs = com.weltefen.config.WELTEFENConfig.CONFIG.dailyRewardHours.get() * 3_600_000L;
                long now = System.currentTimeMillis();
                long got = data.economy().claimDaily(player.method_5667(), amount, cooldownMs, now);
                // A positive return means the reward was paid. It is recorded as an ADMIN
                // transaction typed "DAILY" and logged with the balance after the payout.
                if (got > 0) {
                    data.stats().recordGeneric(player.method_5667(),
                            com.weltefen.stats.TransactionRecord.Type.ADMIN, "DAILY", 0, got, now);
                    com.weltefen.log.WELTEFENLog.event("DAILY_CLAIM")
                            .actor(player.method_5667(), player.method_7334().getName())
                            .num("amount", got)
                            .num("balAfter", data.economy().getBalance(player.method_5667()))
                            .emit();
                    WELTEFENNetwork.sendResult(player, OpResult.ok("weltefen.daily.claimed",
                            com.weltefen.util.Monascales.formatWithSymbol(got)));
                } else {
                    // When nothing was paid, the time left until the next claim is formatted for
                    // the failure toast.
                    long remain = data.economy().dailyReadyIn(player.method_5667(), cooldownMs, now);
                    WELTEFENNetwork.sendResult(player, OpResult.fail("weltefen.daily.not_ready",
                            formatDuration(remain)));
                }
                // Balance and stats are resent in both branches, so the client view refreshes even
                // after a refused claim.
                WELTEFENNetwork.syncBalance(player);
                WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.STATS,
                        ShopPayloads.stats(data, player));
            }

            // Actions not listed above get no reply.
            default -> { }
        }
    }

    /** Formats a duration as "Xh Ym" or "Ym", rounding up to whole minutes. */
    private static String formatDuration(long ms) {
        // Adding 59,999 turns integer division into a ceiling: 1 ms gives 1 minute, "1m", and
        // 3,660,001 ms gives 3,720,000 / 60,000 = 62 minutes, "1h 2m". Zero gives "0m".
        long totalMin = (ms + 59_999) / 60_000;
        long h = totalMin / 60;
        long m = totalMin % 60;
        return h > 0 ? h + "h " + m + "m" : m + "m";
    }

    /**
     * Builds one market search page and tags it with the query and filter actually used, so the
     * client can show and repeat the same search.
     */
    private static void sendMarketPage(class_3222 player, WELTEFENSavedData data,
                                       String query, int filterOrdinal, int page) {
        // An out-of-range filter ordinal maps to the nearest valid one instead of throwing; for
        // example 99 becomes the last filter.
        SortFilter filter = SortFilter.values()[clamp(filterOrdinal, 0, SortFilter.values().length - 1)];
        SearchResult res = data.market().search(query, filter, page);
        class_2487 tag = ShopPayloads.marketPage(res, player.method_5667(),
                player.method_37908().method_30349());
        // The search itself receives the query as given, possibly null, but the client is always
        // sent a string.
        tag.method_10582("query", query == null ? "" : query);
        // Writes back the clamped filter, not the requested ordinal, so the client shows the
        // filter that was really applied.
        tag.method_10569("filter", filter.ordinal());
        WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.MARKET_PAGE, tag);
    }

    /**
     * Same as the market page but without a filter; the current time is taken when the page is
     * built and passed to the payload.
     */
    private static void sendAuctionPage(class_3222 player, WELTEFENSavedData data,
                                        String query, int page) {
        AuctionSearchResult res = data.auctions().search(query, page);
        class_2487 tag = ShopPayloads.auctionPage(res, player.method_5667(),
                System.currentTimeMillis(), player.method_37908().method_30349());
        tag.method_10582("query", query == null ? "" : query);
        WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.AUCTION_PAGE, tag);
    }

    private static void sendShopPage(class_3222 player, WELTEFENSavedData data,
                                     class_2487 d) {
        // Reads query, cat and page from the request tag, so a refresh after SHOP_SELL or SHOP_BUY
        // stays on the category and page the player had open.
        WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.SHOP_PAGE,
                ShopPayloads.serverShopPage(data.serverShop(), player,
                        d.method_10558("query"), d.method_10558("cat"),
                        d.method_10550("page"),
                        player.method_37908().method_30349()));
    }

    /** Sends the chart for one item index together with the player's own positions on it. */
    private static void sendChart(class_3222 player, WELTEFENSavedData data, String key) {
        // Without a key there is no index to chart, so nothing is sent.
        if (key == null || key.isEmpty()) {
            return;
        }
        // The value gt is taken from the server just before the lookup and passed to getOrCreate
        // together with the key.
        long gt = player.method_5682().method_30002().method_8510();
        com.weltefen.trading.MarketIndex idx = data.marketData().getOrCreate(key, gt);
        java.util.UUID id = player.method_5667();
        java.util.List<com.weltefen.trading.Position> own = new java.util.ArrayList<>();
        // Only the player's positions on this exact item key are included, so the chart never
        // lists positions on other items.
        for (com.weltefen.trading.Position p : data.trading().getPlayerPositions(id)) {
            if (p.itemKey().equals(key)) {
                own.add(p);
            }
        }
        WELTEFENNetwork.sendData(player, ShopDataS2C.DataType.CHART,
                ShopPayloads.chart(idx, own, player.method_37908().method_30349()));
    }

    /**
     * Clamps into [min, max]: clamp(7, 0, 3) returns 3 and clamp(-1, 0, 3) returns 0.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Keeps a client-supplied category inside the bounds of Leaderboards.Category.values(), so the
     * array lookup cannot throw.
     */
    private static int clampCategory(int v) {
        return clamp(v, 0, Leaderboards.Category.values().length - 1);
    }
}

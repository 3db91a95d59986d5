/*
 * Runs an auction house held in memory and keyed by auction id. It draws on the shared saved state
 * for the economy, mailbox, trading, market data and stats. createAuction takes items out of the
 * seller's inventory and keeps them in an Auction. bid and buyout withdraw the bidder's money at
 * once and refund any high bid they displace, so the recorded high bid has always already been
 * paid. A sale ends in finalizeSale, either at once on buyout or when tickResolve finds an expired
 * auction with a bid. Unsold, cancelled and removed auctions mail the items back to the seller,
 * and each mutating method calls state.method_80().
 */
package com.weltefen.auction;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.lang.ServerLang;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.stats.TransactionRecord;
import com.weltefen.util.InventoryUtil;
import com.weltefen.util.Monascales;
import com.weltefen.util.OpResult;

import java.util.ArrayList;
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

/** Engine de leilões: criação, lances, compra imediata, resolução e persistência. */
public final class AuctionManager {
    /**
     * Shared saved state that provides the economy, mailbox, trading, market data and stats used
     * by every sale path.
     */
    private final WELTEFENSavedData state;
    /**
     * Open auctions by id, including ones that have expired but not yet been handled by
     * tickResolve.
     */
    private final Map<UUID, Auction> auctions = new HashMap<>();
    /**
     * Running total of tax taken by finalizeSale; it is written and restored by save/load.
     */
    private long taxCollected = 0L;

    public AuctionManager(WELTEFENSavedData state) { this.state = state; }

    public Auction get(UUID id) { return auctions.get(id); }
    public long taxCollected() { return taxCollected; }
    public int size() { return auctions.size(); }

    /** Total de cents travados atualmente em lances de leilão. */
    public long lockedBids() {
        // Sums every stored high bid, including bids on expired auctions not yet resolved, since
        // that money stays withdrawn until a sale or refund.
        long total = 0;
        for (Auction a : auctions.values()) {
            if (a.hasBid()) total += a.currentBidCents();
        }
        return total;
    }

    /**
     * Scans all auctions, expired ones included, so the per-player limit in createAuction also
     * counts auctions still waiting for tickResolve.
     */
    public List<Auction> getPlayerAuctions(UUID seller) {
        List<Auction> list = new ArrayList<>();
        for (Auction a : auctions.values()) {
            if (a.seller().equals(seller)) list.add(a);
        }
        return list;
    }

    /** Cria um leilão a partir do item no slot refSlot. startPrice/buyout em cents. */
    public OpResult createAuction(class_3222 seller, int refSlot, int quantity,
                                  long startPriceCents, long buyoutCents, int durationMinutes) {
        WELTEFENConfig config = WELTEFENConfig.CONFIG;
        if (quantity <= 0) return OpResult.fail("weltefen.auction.invalid_quantity");
        int minDur = config.auctionMinDurationMinutes.get();
        // The maximum is configured in hours and the minimum in minutes, so the maximum is
        // converted to minutes; for example, 48 hours gives 2880.
        int maxDur = config.auctionMaxDurationHours.get() * 60;
        if (durationMinutes < minDur || durationMinutes > maxDur)
            return OpResult.fail("weltefen.auction.invalid_duration", minDur, maxDur);
        long minP = Monascales.toCents(config.minPrice.get());
        long maxP = Monascales.toCents(config.maxPrice.get());
        if (startPriceCents < minP || startPriceCents > maxP)
            return OpResult.fail("weltefen.market.invalid_price", Monascales.formatWithSymbol(minP), Monascales.formatWithSymbol(maxP));
        // A buyout of zero skips this check, so zero passes through as the buyout value; any other
        // buyout must be at least the start price.
        if (buyoutCents != 0 && buyoutCents < startPriceCents)
            return OpResult.fail("weltefen.auction.buyout_too_low");
        if (getPlayerAuctions(seller.method_5667()).size() >= config.maxAuctionsPerPlayer.get())
            return OpResult.fail("weltefen.auction.too_many", config.maxAuctionsPerPlayer.get());

        class_1661 inv = seller.method_31548();
        if (refSlot < 0 || refSlot >= inv.field_7547.size()) return OpResult.fail("weltefen.market.invalid_slot");
        class_1799 ref = inv.field_7547.get(refSlot);
        if (ref.method_7960()) return OpResult.fail("weltefen.market.empty_slot");
        // A one-item copy of the slot's stack serves as the template for counting and removing
        // matching items, and the auction keeps it; quantity is tracked separately.
        class_1799 template = ref.method_7972();
        template.method_7939(1);
        int available = InventoryUtil.countMatching(inv, template);
        if (available < quantity) return OpResult.fail("weltefen.market.not_enough_items", available, quantity);

        // The items leave the inventory before the auction exists, so from here on the auction
        // holds them until they are mailed to a winner or back to the seller.
        InventoryUtil.removeMatching(inv, template, quantity);
        InventoryUtil.syncInventory(seller);

        long now = System.currentTimeMillis();
        // The long literal makes the multiplication happen in long arithmetic; for example, 90
        // minutes gives 5,400,000 ms.
        long endsAt = now + durationMinutes * 60_000L;
        Auction auction = new Auction(UUID.randomUUID(), seller.method_5667(), seller.method_7334().getName(),
            template, quantity, startPriceCents, buyoutCents, now, endsAt);
        auctions.put(auction.id(), auction);
        state.method_80();
        return OpResult.ok("weltefen.auction.created", quantity, template.method_7964().getString());
    }

    /** Coloca um lance. Se atingir o buyout, finaliza imediatamente. */
    public OpResult bid(class_3222 bidder, UUID auctionId, long amountCents) {
        Auction a = auctions.get(auctionId);
        if (a == null) return OpResult.fail("weltefen.auction.gone");
        long now = System.currentTimeMillis();
        if (a.isEnded(now)) return OpResult.fail("weltefen.auction.ended");
        if (a.seller().equals(bidder.method_5667())) return OpResult.fail("weltefen.auction.cannot_bid_own");

        // A bid at or above the buyout becomes a buyout, which charges the buyout price rather
        // than the amount offered.
        if (a.hasBuyout() && amountCents >= a.buyoutCents()) {
            return buyout(bidder, auctionId);
        }
        long minBid = a.minNextBid();
        if (amountCents < minBid) return OpResult.fail("weltefen.auction.bid_too_low", Monascales.formatWithSymbol(minBid));
        if (!state.economy().has(bidder.method_5667(), amountCents)) {
            return OpResult.fail("weltefen.market.insufficient_funds", Monascales.formatWithSymbol(amountCents));
        }

        // Trava o novo lance e reembolsa o anterior (outbid)
        state.economy().withdraw(bidder.method_5667(), amountCents);
        MinecraftServer server = bidder.method_5682();
        // The refund and the outbid notice must come before setBid, because notifyOutbid reads
        // currentBidder and would otherwise message the new bidder.
        if (a.hasBid()) {
            state.economy().deposit(a.currentBidder(), a.currentBidCents());
            notifyOutbid(server, a);
        }
        a.setBid(bidder.method_5667(), bidder.method_7334().getName(), amountCents);
        if (server != null) {
            // The seller is told about the bid only when the lookup returns an online player.
            class_3222 sellerP = server.method_3760().method_14602(a.seller());
            if (sellerP != null) sellerP.method_43496(ServerLang.chat(sellerP, "weltefen.notify.new_bid", a.template().method_7964(), Monascales.formatWithSymbol(amountCents)));
        }
        state.method_80();
        return OpResult.okAmount("weltefen.auction.bid_placed", amountCents);
    }

    /** Compra imediata. */
    public OpResult buyout(class_3222 buyer, UUID auctionId) {
        Auction a = auctions.get(auctionId);
        if (a == null) return OpResult.fail("weltefen.auction.gone");
        if (!a.hasBuyout()) return OpResult.fail("weltefen.auction.no_buyout");
        long now = System.currentTimeMillis();
        if (a.isEnded(now)) return OpResult.fail("weltefen.auction.ended");
        if (a.seller().equals(buyer.method_5667())) return OpResult.fail("weltefen.auction.cannot_bid_own");

        long price = a.buyoutCents();
        // If the buyer already holds the high bid, the funds check runs on their balance before
        // that bid is refunded.
        if (!state.economy().has(buyer.method_5667(), price)) {
            return OpResult.fail("weltefen.market.insufficient_funds", Monascales.formatWithSymbol(price));
        }
        MinecraftServer server = buyer.method_5682();
        // Reembolsa o lance atual, se houver
        if (a.hasBid()) {
            state.economy().deposit(a.currentBidder(), a.currentBidCents());
            notifyOutbid(server, a);
        }
        state.economy().withdraw(buyer.method_5667(), price);
        finalizeSale(a, buyer.method_5667(), buyer.method_7334().getName(), price, server);
        return OpResult.okAmount("weltefen.auction.bought", price);
    }

    /** Cancela um leilão (dono só sem lances e após o tempo mínimo; admin sempre). */
    public OpResult cancel(class_3222 player, UUID auctionId, boolean admin) {
        Auction a = auctions.get(auctionId);
        if (a == null) return OpResult.fail("weltefen.auction.gone");
        if (!admin && !a.seller().equals(player.method_5667())) return OpResult.fail("weltefen.auction.not_owner");
        // Owners may cancel only when there is no bid and the hold time has passed; admins skip
        // the owner, bid and hold checks.
        if (!admin) {
            if (a.hasBid()) return OpResult.fail("weltefen.auction.cancel_has_bids");
            long minHoldMs = WELTEFENConfig.CONFIG.auctionMinHoldSeconds.get() * 1000L;
            long elapsed = System.currentTimeMillis() - a.createdAt();
            if (elapsed < minHoldMs) {
                // Rounds the remaining hold time up to whole seconds; for example, with a 30000 ms
                // hold and 12500 ms elapsed, (17500 + 999) / 1000 = 18.
                long remaining = (minHoldMs - elapsed + 999) / 1000;
                return OpResult.fail("weltefen.auction.min_hold", remaining);
            }
        }
        MinecraftServer server = player.method_5682();
        // This refund can only run on the admin path, because owners with a bid were rejected
        // above.
        if (a.hasBid()) {
            state.economy().deposit(a.currentBidder(), a.currentBidCents());
            notifyOutbid(server, a);
        }
        auctions.remove(auctionId);
        // The held items go back to the seller by mail, not straight to the inventory.
        state.mailbox().addItems(a.seller(), a.template(), a.quantity(), "weltefen.mail.auction_cancelled", System.currentTimeMillis());
        state.method_80();
        return OpResult.ok("weltefen.auction.cancelled");
    }

    /** Admin: remove um leilão reembolsando o lance e enviando os itens por correio. */
    public boolean removeAuction(MinecraftServer server, UUID auctionId) {
        Auction a = auctions.get(auctionId);
        if (a == null) return false;
        if (a.hasBid()) {
            state.economy().deposit(a.currentBidder(), a.currentBidCents());
            notifyOutbid(server, a);
        }
        auctions.remove(auctionId);
        state.mailbox().addItems(a.seller(), a.template(), a.quantity(), "weltefen.mail.auction_removed", System.currentTimeMillis());
        state.method_80();
        return true;
    }

    /** Resolve leilões expirados. */
    public void tickResolve(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Expired auctions are collected first and handled afterwards, because finalizeSale and
        // the unsold branch remove entries from the map, which would break iteration over its
        // values.
        List<Auction> ended = new ArrayList<>();
        for (Auction a : auctions.values()) {
            if (a.isEnded(now)) ended.add(a);
        }
        for (Auction a : ended) {
            if (a.hasBid()) {
                // The winning bid was withdrawn when it was placed, so the sale only pays the
                // seller and nothing more is charged to the winner.
                finalizeSale(a, a.currentBidder(), a.currentBidderName(), a.currentBidCents(), server);
            } else {
                auctions.remove(a.id());
                state.mailbox().addItems(a.seller(), a.template(), a.quantity(), "weltefen.mail.auction_unsold", now);
                class_3222 sellerP = server.method_3760().method_14602(a.seller());
                if (sellerP != null) sellerP.method_43496(ServerLang.chat(sellerP, "weltefen.notify.auction_unsold", a.template().method_7964()));
            }
        }
        if (!ended.isEmpty()) state.method_80();
    }

    /** Conclui a venda: envia itens ao vencedor e deposita (menos imposto) ao vendedor. */
    private void finalizeSale(Auction a, UUID winner, String winnerName, long priceCents, MinecraftServer server) {
        // The auction is removed first, so lockedBids and search stop counting it before any
        // payout.
        auctions.remove(a.id());
        long now = System.currentTimeMillis();
        state.mailbox().addItems(winner, a.template(), a.quantity(), "weltefen.mail.auction_won", now);
        double taxPct = WELTEFENConfig.CONFIG.auctionTaxPercent.get();
        // Tax is rounded to whole cents; for example, 10000 cents at 5.0% gives tax 500 and net
        // 9500, while 333 cents at 5.0% gives round(16.65) = 17.
        long tax = Math.round(priceCents * taxPct / 100.0);
        long net = priceCents - tax;
        taxCollected += tax;
        state.economy().deposit(a.seller(), net);
        // The quantity guard keeps the per-unit division below from dividing by zero.
        if (server != null && a.quantity() > 0) {
            long gameTime = server.method_30002().method_8510();
            boolean affectsPrice = state.trading().affectsPrice(a.seller(), winner, a.itemKey());
            // Per-unit price in scaled units; for example, 10000 cents for 4 items is 2500 cents
            // per item before dividing by Monascales.SCALE.
            double unitPrice = (priceCents / (double) a.quantity()) / Monascales.SCALE;
            state.marketData().recordFill(a.itemKey(), unitPrice, a.quantity(), affectsPrice, gameTime);
        }

        state.stats().get(a.seller()).auctionsSold++;
        state.stats().get(winner).auctionsWon++;
        // The seller's record stores the net after tax as a positive amount, and the winner's
        // stores the full price as a negative amount.
        state.stats().recordGeneric(a.seller(), TransactionRecord.Type.AUCTION_SALE, a.itemKey(), a.quantity(), net, now);
        state.stats().recordGeneric(winner, TransactionRecord.Type.AUCTION_WIN, a.itemKey(), a.quantity(), -priceCents, now);

        if (server != null) {
            class_3222 sellerP = server.method_3760().method_14602(a.seller());
            if (sellerP != null) sellerP.method_43496(ServerLang.chat(sellerP, "weltefen.notify.auction_sold", a.template().method_7964(), Monascales.formatWithSymbol(net)));
            class_3222 winnerP = server.method_3760().method_14602(winner);
            if (winnerP != null) winnerP.method_43496(ServerLang.chat(winnerP, "weltefen.notify.auction_won", a.quantity(), a.template().method_7964()));
        }
        state.method_80();
    }

    private void notifyOutbid(MinecraftServer server, Auction a) {
        // Does nothing without a server or a current bid, which is why callers invoke it before
        // the bid is replaced or the auction is removed.
        if (server == null || !a.hasBid()) return;
        class_3222 prev = server.method_3760().method_14602(a.currentBidder());
        if (prev != null) prev.method_43496(ServerLang.chat(prev, "weltefen.notify.outbid", a.template().method_7964()));
    }

    /** Busca de leilões ativos com paginação (por nome de exibição ou chave do item). */
    public AuctionSearchResult search(String query, int page) {
        int pageSize = WELTEFENConfig.CONFIG.marketPageSize.get();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        List<Auction> all = new ArrayList<>();
        for (Auction a : auctions.values()) {
            // Expired auctions awaiting tickResolve are hidden from search results.
            if (a.isEnded(now)) continue;
            if (!q.isEmpty()) {
                String name = a.displayName().toLowerCase(Locale.ROOT);
                String key = a.itemKey().toLowerCase(Locale.ROOT);
                if (!name.contains(q) && !key.contains(q)) continue;
            }
            all.add(a);
        }
        // Results are sorted by end time, so auctions ending soonest come first.
        all.sort(Comparator.comparingLong(Auction::endsAt));

        int total = all.size();
        // Ceiling division, with at least one page so an empty result still has page 0; for
        // example, 25 results at 10 per page gives 3 pages.
        int totalPages = Math.max(1, (total + pageSize - 1) / pageSize);
        // Clamps the requested page into range; with 3 pages, page 7 becomes 2 (entries 20 to 24),
        // and a negative page becomes 0.
        int p = Math.max(0, Math.min(page, totalPages - 1));
        int from = p * pageSize;
        int to = Math.min(from + pageSize, total);
        // The sublist is copied so the returned page stands on its own, apart from the temporary
        // list.
        List<Auction> pageList = from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>();
        return new AuctionSearchResult(pageList, p, totalPages, total);
    }

    // ---- Persistência ----
    public class_2487 save(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Auction a : auctions.values()) list.add(a.save(registries));
        tag.method_10566("auctions", list);
        tag.method_10544("taxCollected", taxCollected);
        return tag;
    }

    public void load(class_2487 tag, class_7225.class_7874 registries) {
        // Clearing first means a load replaces the current auctions instead of merging with them.
        auctions.clear();
        // 10 = tipo de tag compound
        class_2499 list = tag.method_10554("auctions", 10);
        for (int i = 0; i < list.size(); i++) {
            Auction a = Auction.load(list.method_10602(i), registries);
            auctions.put(a.id(), a);
        }
        taxCollected = tag.method_10537("taxCollected");
    }
}

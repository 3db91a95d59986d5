package com.weltefen.trading;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.lang.ServerLang;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.remote.NetworkConfig;
import com.weltefen.remote.SharedEconomy;
import com.weltefen.util.InventoryUtil;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.Monascales;
import com.weltefen.util.OpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TradingManager {
    private final WELTEFENSavedData state;
    private final Map<UUID, Position> positions = new HashMap<>();
    // Anti-impact : clé "trader|item" -> fin du cooldown (ms).
    private final Map<String, Long> impactCooldown = new HashMap<>();

    // fees and funding accumulated (sink)
    private long feesCollected = 0;
    private long fundingCollected = 0;
    // zero-sum pool (only used if config.zeroSumTrading is active):
    // each closed losing position feeds this pool, each profit is capped by it.
    // In SHARED mode this is unused — the real pool lives in SharedEconomy.
    private long tradingPool = 0;

    public TradingManager(WELTEFENSavedData state) {
        this.state = state;
    }

    public Position get(UUID id) { return positions.get(id); }

    public long feesCollected() { return feesCollected; }
    public long fundingCollected() { return fundingCollected; }
    /** Zero-sum pool: the real one lives in SharedEconomy in shared mode. */
    public long tradingPool() {
        return poolIsShared() ? SharedEconomy.get().pool().value() : tradingPool;
    }
    public void addToPool(long cents) { tradingPool = Math.max(0, tradingPool + cents); state.method_80(); }

    /** Position ids with a close prepared but not yet committed or aborted.
     *  prepareClose rejects them so a position can't be settled twice. */
    private final Set<UUID> settling = new HashSet<>();

    /** Balance shown in the log: the shared economy's if present, the local one otherwise. */
    private long loggedBalance(UUID trader) {
        var eco = SharedEconomy.get();
        return eco != null ? eco.balance(trader) : state.economy().getBalance(trader);
    }

    /** Pool is shared: shared economy active AND positions shared on it. */
    private static boolean poolIsShared() {
        return SharedEconomy.active() && NetworkConfig.sharedPositions();
    }
    private void creditPool(long cents) {
        if (cents <= 0) return;
        if (poolIsShared()) SharedEconomy.get().pool().credit(cents);
        else tradingPool += cents;
    }

    /** Caps the profit of a payout by the local pool (zero-sum mode, pool not shared). */
    private long cappedPayout(long marginCents, long payout) {
        if (poolIsShared()) return payout;
        if (!WELTEFENConfig.CONFIG.zeroSumTrading.get()) return payout;
        long fromPool = payout - marginCents;
        // Only the profit above the margin is capped. The margin itself is always returned.
        // Example: margin 1000, payout 1500, pool 300 gives 1300.
        return fromPool > tradingPool ? marginCents + tradingPool : payout;
    }

    /** Pool delta for a given settled payout (zero-sum mode only). */
    private long poolDeltaFor(long marginCents, long payout) {
        if (!WELTEFENConfig.CONFIG.zeroSumTrading.get()) return 0;
        // Positive when the trader gets back less than the margin, so the loss feeds the pool.
        // Negative when the payout is a profit drawn from it. Example: margin 1000 and payout 1200
        // give -200.
        return (marginCents - payout);
    }

    /** Applies a settled payout to the local pool (caps profit + updates pool). */
    private long settleThroughPool(long marginCents, long payout) {
        // Like cappedPayout, a shared pool leaves the local one untouched.
        if (poolIsShared()) return payout;
        if (!WELTEFENConfig.CONFIG.zeroSumTrading.get()) return payout;
        long fromPool = payout - marginCents;
        // Same cap as cappedPayout, but this version also applies the delta to the pool. A loss
        // makes fromPool negative, so the subtraction raises the pool.
        if (fromPool > tradingPool) { fromPool = tradingPool; payout = marginCents + tradingPool; }
        tradingPool -= fromPool; // was added when losses came in
        return payout;
    }

    public int size() { return positions.size(); }

    /** Total margin currently locked in all open positions (cents). */
    public long lockedMargin() {
        long total = 0;
        for (Position p : positions.values()) total += p.marginCents();
        return total;
    }

    public List<Position> getPlayerPositions(UUID trader) {
        List<Position> list = new ArrayList<>();
        for (Position p : positions.values()) if (p.trader().equals(trader)) list.add(p);
        return list;
    }

    /** Open position count per item for one trader. */
    public Map<String, Integer> positionCountByItem(UUID trader) {
        Map<String, Integer> counts = new HashMap<>();
        for (Position p : positions.values()) {
            if (p.trader().equals(trader)) counts.merge(p.itemKey(), 1, Integer::sum);
        }
        return counts;
    }

    /** The trader has open positions on this item. */
    public boolean hasOpenPosition(UUID trader, String itemKey) {
        for (Position p : positions.values()) {
            if (p.trader().equals(trader) && p.itemKey().equals(itemKey)) return true;
        }
        return false;
    }

    /** True if neither party is blocked on the item (open position or anti-impact
     *  cooldown): only these transactions feed the price. */
    public boolean affectsPrice(UUID seller, UUID buyer, String itemKey) {
        return !isBlocked(seller, itemKey) && !isBlocked(buyer, itemKey);
    }

    private boolean isBlocked(UUID player, String itemKey) {
        if (player == null) return false;
        // A trader with open positions on this item doesn't move its price
        // until they're closed.
        if (hasOpenPosition(player, itemKey)) return true;
        // Anti-impact cooldown after a close or liquidation.
        Long until = impactCooldown.get(cooldownKey(player, itemKey));
        // An expired cooldown entry is ignored but never removed from the map.
        return until != null && System.currentTimeMillis() < until;
    }

    private void setCooldown(UUID player, String itemKey) {
        long seconds = WELTEFENConfig.CONFIG.ignoreImpactCooldownSeconds.get();
        if (seconds <= 0) return;
        // The cooldown is set in wall-clock milliseconds, so it ignores game time.
        impactCooldown.put(cooldownKey(player, itemKey), System.currentTimeMillis() + seconds * 1000L);
    }

    private static String cooldownKey(UUID player, String itemKey) {
        return player.toString() + "|" + itemKey;
    }

    public static final class OpenPrep {
        public final OpResult failure;
        public final long need;
        public final long openFee;
        public final long notionalCents;
        public final long gt;
        public final double entry;
        public final double size;
        public final double liq;

        OpenPrep(OpResult failure) { this(failure, 0L, 0L, 0L, 0L, 0.0, 0.0, 0.0); }

        OpenPrep(OpResult failure, long need, long openFee, long notionalCents,
                 long gt, double entry, double size, double liq) {
            this.failure = failure;
            this.need = need;
            this.openFee = openFee;
            this.notionalCents = notionalCents;
            this.gt = gt;
            this.entry = entry;
            this.size = size;
            this.liq = liq;
        }
    }

    public OpResult openPosition(class_3222 trader, String itemKey, boolean isLong,
                                 int leverage, long marginCents) {
        OpenPrep prep = prepareOpen(trader, itemKey, isLong, leverage, marginCents);
        if (prep.failure != null) return prep.failure;
        // The balance is checked after prepareOpen, so the limit and price checks run even when
        // funds are short. Nothing is withdrawn unless every check has passed.
        if (!state.economy().has(trader.method_5667(), prep.need)) {
            return OpResult.fail("weltefen.market.insufficient_funds", Monascales.formatWithSymbol(prep.need));
        }
        state.economy().withdraw(trader.method_5667(), prep.need);
        // The withdraw must come before commitOpen. commitOpen assumes the margin and fee are
        // already gone from the balance.
        return commitOpen(trader, itemKey, isLong, leverage, marginCents, prep);
    }

    /** Checks + margin/fee/size computation, without touching any balance
        or pool. Used by openPosition before the withdraw. */
    public OpenPrep prepareOpen(class_3222 trader, String itemKey, boolean isLong,
                                int leverage, long marginCents) {
        // Trading can be disabled while a shared economy is active.
        if (SharedEconomy.active() && !NetworkConfig.tradingWithSharedEconomy()) {
            return new OpenPrep(OpResult.fail("weltefen.net.trading_disabled"));
        }
        WELTEFENConfig c = WELTEFENConfig.CONFIG;
        if (!c.tradingEnabled.get()) return new OpenPrep(OpResult.fail("weltefen.trade.disabled"));
        if (!ItemKeys.isValid(itemKey)) return new OpenPrep(OpResult.fail("weltefen.trade.unknown_item"));
        if (leverage < 1 || leverage > c.maxLeverage.get())
            return new OpenPrep(OpResult.fail("weltefen.trade.invalid_leverage", c.maxLeverage.get()));
        long minMargin = Monascales.toCents(c.minMargin.get());
        if (marginCents < minMargin)
            return new OpenPrep(OpResult.fail("weltefen.trade.margin_too_low", Monascales.formatWithSymbol(minMargin)));

        // Per-player limit.
        if (getPlayerPositions(trader.method_5667()).size() >= c.maxPositionsPerPlayer.get())
            return new OpenPrep(OpResult.fail("weltefen.trade.too_many", c.maxPositionsPerPlayer.get()));

        // Guard the margin*leverage multiplication against overflow.
        if (marginCents > Long.MAX_VALUE / leverage)
            return new OpenPrep(OpResult.fail("weltefen.trade.margin_too_high"));
        long notionalCents = marginCents * leverage;
        long gt = InventoryUtil.gameTime(trader);
        MarketIndex idx = state.marketData().getOrCreate(itemKey, gt);
        if (state.marketData().isHalted(itemKey))
            return new OpenPrep(OpResult.fail("weltefen.trade.halted"));
        double entry = idx.price();
        if (entry <= 0) return new OpenPrep(OpResult.fail("weltefen.trade.invalid_price"));
        // Plafond du notionnel, optionnellement relatif à la liquidité du marché
        // (actif seulement si liquidityNotionalFactor > 0).
        long maxNotional = Monascales.toCents(c.maxPositionNotional.get());
        double lnf = c.liquidityNotionalFactor.get();
        if (lnf > 0) {
            long itemCap = Monascales.toCents(lnf * c.liquidity.get() * entry);
            // plafond souple : jamais sous la marge mini ni au-dessus du plafond global.
            long floor = Monascales.toCents(c.minMargin.get());
            // The liquidity cap can lower the global cap but never raise it. The cap is also never
            // set below the minimum margin, so a thin market still allows the smallest position.
            maxNotional = Math.min(maxNotional, Math.max(floor, itemCap));
        }
        if (notionalCents > maxNotional)
            return new OpenPrep(OpResult.fail("weltefen.trade.notional_too_big",
                    Monascales.formatWithSymbol(maxNotional)));

        // Les frais d'ouverture sont payés à l'OUVERTURE, avec la marge.
        long openFee = Math.round(notionalCents * c.tradingFeePercent.get() / 100.0);
        long need = marginCents + openFee;
        // The notional is in cents, so dividing by 100 converts it to currency units before
        // dividing by the unit price. Example: 10000 cents at price 2.0 gives 50 items.
        double size = notionalCents / 100.0 / entry; // quantité d'items
        double oiFactor = c.maxItemOpenInterestFactor.get();
        // Open interest is counted in items and compared against the item count derived from
        // liquidity. The check includes this new position's size.
        if (oiFactor > 0 && idx.openInterestTotal() + size > oiFactor * c.liquidity.get())
            return new OpenPrep(OpResult.fail("weltefen.trade.oi_full"));
        double mm = c.maintenanceMarginPercent.get() / 100.0;
        // The liquidation price sits where the loss reaches the margin minus the maintenance
        // margin. Example: a long at 100 with leverage 10 and mm 0.5% gives 90.5. A short with the
        // same inputs gives 109.5.
        double liq = isLong
                ? entry * (1.0 + mm - 1.0 / leverage)
                : entry * (1.0 - mm + 1.0 / leverage);
        // plancher à 0 pour les leviers extrêmes.
        liq = Math.max(0.0, liq);
        return new OpenPrep(null, need, openFee, notionalCents, gt, entry, size, liq);
    }

    /** Creates the position and records its fee/OI, once the margin and fee
        have been withdrawn. */
    public OpResult commitOpen(class_3222 trader, String itemKey, boolean isLong,
                               int leverage, long marginCents, OpenPrep prep) {
        long openFee = prep.openFee; double entry = prep.entry;
        double size = prep.size; double liq = prep.liq; long gt = prep.gt;
        feesCollected += openFee;
        // In zero-sum mode the opening fee is counted both in feesCollected and in the pool.
        if (WELTEFENConfig.CONFIG.zeroSumTrading.get()) creditPool(openFee); // frais entrent aussi dans le pool

        Position pos = new Position(UUID.randomUUID(), trader.method_5667(), itemKey, isLong, leverage,
                marginCents, entry, size, liq, System.currentTimeMillis());
        positions.put(pos.id(), pos);
        state.marketData().addOpenInterest(itemKey, isLong ? size : 0, isLong ? 0 : size, gt);
        state.stats().recordTradeOpen(trader.method_5667(), itemKey, marginCents, System.currentTimeMillis());
        WELTEFENLog.event("TRADE_OPEN").actor(trader.method_5667(), trader.method_7334().getName()).str("item", itemKey)
                .bool("long", isLong).num("lev", leverage).num("margin", marginCents)
                .num("openFee", openFee).dec("entry", entry)
                .num("balAfter", loggedBalance(trader.method_5667())).emit();
        state.method_80();
        return OpResult.okAmount("weltefen.trade.opened", marginCents,
                isLong ? "LONG" : "SHORT", leverage,
                ItemKeys.itemFromKey(itemKey).method_7848().getString());
    }

    /** Closes ALL the player's open positions (optional item filter). Returns the number closed. */
    public int closeAllPositions(class_3222 trader, String itemKey) {
        boolean filter = itemKey != null && !itemKey.isEmpty();
        List<UUID> ids = new ArrayList<>();
        for (Position p : positions.values()) {
            if (p.trader().equals(trader.method_5667())
                    && (!filter || p.itemKey().equals(itemKey))) {
                ids.add(p.id());
            }
        }
        int closed = 0;
        for (UUID id : ids) {
            if (closePosition(trader, id).success()) closed++;
        }
        return closed;
    }

    /** Intermediate result of preparing a close: payout already capped by the
        pool, to apply via commitClose. */
    public static final class ClosePrep {
        public final OpResult failure;
        public final Position pos;
        public final long payout;
        public final long realized;
        public final long closeFee;
        public final long funding;
        public final long poolDelta;
        public final long gt;
        public final double price;

        ClosePrep(OpResult failure) { this(failure, null, 0L, 0L, 0L, 0L, 0L, 0L, 0.0); }

        ClosePrep(OpResult failure, Position pos, long payout, long realized,
                  long closeFee, long funding, long poolDelta, long gt, double price) {
            this.failure = failure;
            this.pos = pos;
            this.payout = payout;
            this.realized = realized;
            this.closeFee = closeFee;
            this.funding = funding;
            this.poolDelta = poolDelta;
            this.gt = gt;
            this.price = price;
        }
    }

    public OpResult closePosition(class_3222 trader, UUID positionId) {
        ClosePrep prep = prepareClose(trader, positionId);
        if (prep.failure != null) return prep.failure;
        state.economy().deposit(trader.method_5667(), prep.payout);
        return commitClose(trader, prep);
    }

    /** Settlement computation without touching the economy: owner and min-hold
        checks, payout capped by the pool. Marks the position as settling until
        commitClose or abortClose. */
    public ClosePrep prepareClose(class_3222 trader, UUID positionId) {
        Position pos = positions.get(positionId);
        // A close already in progress: same message as a missing position.
        if (pos == null || settling.contains(positionId)) {
            return new ClosePrep(OpResult.fail("weltefen.trade.position_gone"));
        }
        if (!pos.trader().equals(trader.method_5667())) return new ClosePrep(OpResult.fail("weltefen.trade.not_owner"));
        // Min-hold against scalping: refuses close if < N sec
        long minHoldMs = WELTEFENConfig.CONFIG.minPositionHoldSeconds.get() * 1000L;
        long elapsed = System.currentTimeMillis() - pos.openTime();
        if (elapsed < minHoldMs) {
            // The remaining time is rounded up so the player is never told 0 seconds while the
            // close is still refused. Example: 1500 ms remaining shows as 2.
            long remaining = (minHoldMs - elapsed + 999L) / 1000L; // ceil
            return new ClosePrep(OpResult.fail("weltefen.trade.min_hold", remaining));
        }
        long gt = InventoryUtil.gameTime(trader);
        MarketIndex idx = state.marketData().getOrCreate(pos.itemKey(), gt);
        double price = idx.price();
        long pnl = pos.pnlCents(price);
        long closeFee = Math.round(pos.notionalCents() * WELTEFENConfig.CONFIG.tradingFeePercent.get() / 100.0);
        long funding = pos.accruedFundingCents();
        // The inner Math.max floors the raw payout at 0, so a loss beyond the margin never draws
        // more from the trader. cappedPayout then limits only the part above the margin. Example:
        // margin 1000, pnl +500, fee 20, funding 30 gives 1450. With a local pool of 200 it
        // becomes 1200.
        long payout = cappedPayout(pos.marginCents(), Math.max(0, pos.marginCents() + pnl - closeFee - funding));
        long realized = payout - pos.marginCents();
        // Marking happens only after every check has passed, so a refused prepare leaves nothing
        // to release. Once marked, the caller must end with commitClose or abortClose, or the
        // position stays blocked from closing and from tickLiquidations.
        settling.add(positionId);
        return new ClosePrep(null, pos, payout, realized, closeFee, funding,
                poolDeltaFor(pos.marginCents(), payout), gt, price);
    }

    /** Close refused: releases the position so it can be closed or liquidated again. */
    public void abortClose(ClosePrep prep) {
        if (prep != null && prep.pos != null) settling.remove(prep.pos.id());
    }

    /** Commits the settlement: pool, fees, OI, position removal, anti-impact
        and stats. The payout itself is deposited by the caller. */
    public OpResult commitClose(class_3222 trader, ClosePrep prep) {
        return commitClose(trader, prep, prep.payout);
    }

    public OpResult commitClose(class_3222 trader, ClosePrep prep, long actualPayout) {
        Position pos = prep.pos; long payout = actualPayout;
        // Realized is taken from the amount actually paid, which may differ from prep.payout, so
        // the stats and the suspicious-PnL flag follow what the trader really received.
        long realized = actualPayout - prep.pos.marginCents(); // réalisé calculé sur le paiement FACTUEL
        long closeFee = prep.closeFee; long funding = prep.funding;
        long gt = prep.gt; double price = prep.price;
        // The position is released before removal, so settling never keeps a stale id.
        settling.remove(pos.id());

        // Pool local uniquement ; le pool partagé n'est pas touché ici.
        if (!poolIsShared()) tradingPool += prep.poolDelta;
        positions.remove(pos.id());
        state.marketData().addOpenInterest(pos.itemKey(), pos.isLong() ? -pos.size() : 0,
                pos.isLong() ? 0 : -pos.size(), gt);
        feesCollected += closeFee;
        // The cooldown starts at close, so the trader's trades on this item stop feeding the price
        // until it ends.
        setCooldown(trader.method_5667(), pos.itemKey());
        state.stats().recordTradeClose(trader.method_5667(), pos.itemKey(), realized, false, System.currentTimeMillis());
        double suspPct = WELTEFENConfig.CONFIG.suspiciousPnlPercent.get();
        WELTEFENLog.event("TRADE_CLOSE").actor(trader.method_5667(), trader.method_7334().getName())
                .str("item", pos.itemKey())
                .bool("long", pos.isLong()).num("lev", pos.leverage())
                .num("margin", pos.marginCents()).num("pnl", realized)
                .num("closeFee", closeFee).num("funding", funding).num("payout", payout)
                .dec("price", price).num("balAfter", loggedBalance(trader.method_5667()))
                .flag(realized > pos.marginCents() * suspPct / 100.0, "PnL > " + suspPct + "% de la marge")
                .emit();
        state.method_80();
        return OpResult.okAmount("weltefen.trade.closed", realized);
    }

    /** Admin close: at current price, no min-hold. Returns true if the
     *  position existed and has been closed. */
    public boolean adminClose(MinecraftServer server, UUID positionId) {
        Position pos = positions.get(positionId);
        if (pos == null) return false;
        long gt = server.method_30002().method_8510();
        MarketIndex idx = state.marketData().getOrCreate(pos.itemKey(), gt);
        double price = idx.price();
        long pnl = pos.pnlCents(price);
        long closeFee = Math.round(pos.notionalCents() * WELTEFENConfig.CONFIG.tradingFeePercent.get() / 100.0);
        long funding = pos.accruedFundingCents();
        long payout = Math.max(0, pos.marginCents() + pnl - closeFee - funding);
        // Unlike closePosition, this path settles and deposits in one step and does not check or
        // mark settling.
        payout = settleThroughPool(pos.marginCents(), payout); // pertes routées vers le pool : pas de puits infini
        positions.remove(pos.id());
        state.marketData().addOpenInterest(pos.itemKey(), pos.isLong() ? -pos.size() : 0,
                pos.isLong() ? 0 : -pos.size(), gt);
        state.economy().deposit(pos.trader(), payout);
        feesCollected += closeFee;
        setCooldown(pos.trader(), pos.itemKey());
        state.stats().recordTradeClose(pos.trader(), pos.itemKey(), payout - pos.marginCents(), false, System.currentTimeMillis());
        state.method_80();
        return true;
    }

    // ── Player position transfer ──────────────────────────────────────────────
    /** Serializes ALL the player's open positions. */
    public class_2499 savePlayerPositions(UUID trader) {
        class_2499 list = new class_2499();
        for (Position p : positions.values()) {
            if (p.trader().equals(trader)) list.add(p.save());
        }
        return list;
    }

    /** Adopts positions: removes the trader's existing ones, then loads those
        from the list that belong to the trader. Unreadable entries are skipped. */
    public int adoptPlayerPositions(UUID trader, class_2499 list) {
        // Any existing positions for the trader are dropped without settlement before the loaded
        // list replaces them.
        positions.entrySet().removeIf(e -> e.getValue().trader().equals(trader));
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            try {
                Position p = Position.load(list.method_10602(i));
                // Entries for other traders are ignored, so the list cannot inject foreign
                // positions.
                if (p != null && p.trader().equals(trader)) { positions.put(p.id(), p); n++; }
            } catch (Exception ignored) {}
        }
        if (n > 0) state.method_80();
        return n;
    }

    /** Drops the player's positions without settling them. */
    public void releasePlayerPositions(UUID trader) {
        boolean any = positions.entrySet().removeIf(e -> e.getValue().trader().equals(trader));
        // Only settling ids whose position no longer exists are pruned. Other traders' pending
        // closes are left untouched.
        settling.removeIf(id -> !positions.containsKey(id)); // no pending close on a removed position
        if (any) state.method_80();
    }

    /** Liquidations suffered while away: evaluates each of the trader's open
        positions against the candles of the index's history since opening. A
        candle whose range crosses the liquidation price liquidates the position.
        Returns the number of positions liquidated. */
    public int catchUpLiquidations(MinecraftServer server, UUID trader) {
        long gt = server.method_30002().method_8510();
        List<Position> doomed = new ArrayList<>();
        for (Position pos : positions.values()) {
            if (!pos.trader().equals(trader)) continue;
            MarketIndex idx = state.marketData().peek(pos.itemKey());
            if (idx == null) continue;
            for (PriceCandle c : idx.candleHistory()) {
                // Candles that started before the position opened are skipped, so prices from
                // before the opening cannot liquidate it.
                if (c.startTime() < pos.openTime()) continue; // avant l'ouverture
                boolean crossed = pos.isLong() ? c.low() <= pos.liquidationPrice()
                                               : c.high() >= pos.liquidationPrice();
                // One crossing candle is enough to liquidate. The break stops the position from
                // being queued twice.
                if (crossed) { doomed.add(pos); break; }
            }
        }
        // Positions are liquidated after the scan, because liquidate removes from the map being
        // iterated. Positions marked as settling are not skipped here.
        for (Position pos : doomed) liquidate(server, pos, gt);
        if (!doomed.isEmpty()) state.method_80();
        return doomed.size();
    }

    /** Liquidates the positions whose liquidation price is reached at the current index price. */
    public void tickLiquidations(MinecraftServer server) {
        if (positions.isEmpty()) return;
        long gt = server.method_30002().method_8510();
        List<Position> toLiquidate = new ArrayList<>();
        for (Position pos : positions.values()) {
            // A position with a prepared close is skipped so it is never settled both by close and
            // by liquidation.
            if (settling.contains(pos.id())) continue; // close in progress
            MarketIndex idx = state.marketData().peek(pos.itemKey());
            if (idx == null || !pos.isLiquidated(idx.price())) continue;
            toLiquidate.add(pos);
        }
        // The removals happen in a second loop to avoid modifying positions while iterating over
        // it.
        for (Position pos : toLiquidate) {
            if (settling.contains(pos.id())) continue; // defense in depth
            liquidate(server, pos, gt);
        }
        if (!toLiquidate.isEmpty()) state.method_80();
    }

    private void liquidate(MinecraftServer server, Position pos, long gt) {
        positions.remove(pos.id());
        state.marketData().addOpenInterest(pos.itemKey(), pos.isLong() ? -pos.size() : 0,
                pos.isLong() ? 0 : -pos.size(), gt);
        long realized = -pos.marginCents();
        // The whole margin is lost and none of it is paid back, so in zero-sum mode all of it goes
        // to the pool.
        if (WELTEFENConfig.CONFIG.zeroSumTrading.get()) creditPool(pos.marginCents()); // the lost margin goes to the pool
        setCooldown(pos.trader(), pos.itemKey());
        state.stats().recordTradeClose(pos.trader(), pos.itemKey(), realized, true, System.currentTimeMillis());

        // Audit: dedicated event, attributed (UUID + name if online).
        class_3222 p = server.method_3760().method_14602(pos.trader());
        WELTEFENLog.event("TRADE_LIQ").actor(pos.trader(), p != null ? p.method_7334().getName() : "?")
                .str("item", pos.itemKey()).bool("long", pos.isLong())
                .num("lev", pos.leverage()).num("marginLost", pos.marginCents()).emit();

        if (p != null) {
            p.method_43496(ServerLang.chat(p, "weltefen.notify.liquidated",
                    ItemKeys.itemFromKey(pos.itemKey()).method_7848(), Monascales.formatWithSymbol(pos.marginCents())));
        }
    }

    /** Accrues funding on every open position: fee proportional to notional,
     *  added to the position's funding. Disabled if fundingRatePercent <= 0. */
    public void tickFunding() {
        if (positions.isEmpty()) return;
        double rate = WELTEFENConfig.CONFIG.fundingRatePercent.get();
        if (rate <= 0) return;
        // Imbalance modifier: amplifies the rate on the dominant side.
        double imbFactor = WELTEFENConfig.CONFIG.imbalanceFundingFactor.get();
        for (Position pos : positions.values()) {
            double effRate = rate;
            MarketIndex idx = state.marketData().peek(pos.itemKey());
            if (idx != null && imbFactor > 0) {
                boolean dominant = pos.isLong()
                        ? idx.openInterestLong() > idx.openInterestShort()
                        : idx.openInterestShort() > idx.openInterestLong();
                // Only the larger side pays the amplified rate. When long and short open interest
                // are equal, neither side is dominant and both pay the base rate.
                if (dominant) effRate = rate * (1.0 + imbFactor * idx.imbalanceRatio());
            }
            // The rate is applied per call to the full notional. Example: 10000 cents at 0.01%
            // gives 1 cent. Fees that round to 0 are not accrued.
            long fee = Math.round(pos.notionalCents() * effRate / 100.0);
            if (fee > 0) {
                pos.accrueFunding(fee);
                fundingCollected += fee;
            }
        }
        state.method_80();
    }

    public class_2487 save(class_2487 tag) {
        class_2499 list = new class_2499();
        for (Position p : positions.values()) list.add(p.save());
        tag.method_10566("positions", list);
        tag.method_10544("feesCollected", feesCollected);
        tag.method_10544("fundingCollected", fundingCollected);
        // Only the local pool is saved. The shared pool is not part of this tag.
        tag.method_10544("tradingPool", tradingPool);
        return tag;
    }

    public void load(class_2487 tag) {
        positions.clear();
        class_2499 list = tag.method_10554("positions", 10);
        for (int i = 0; i < list.size(); i++) {
            // Unlike adoptPlayerPositions, this has no guard, so a failing entry aborts the whole
            // load.
            Position p = Position.load(list.method_10602(i));
            positions.put(p.id(), p);
        }
        feesCollected = tag.method_10537("feesCollected");
        fundingCollected = tag.method_10537("fundingCollected");
        tradingPool = tag.method_10537("tradingPool");
    }
}

package com.weltefen.remote;

import com.google.gson.JsonObject;
import com.weltefen.WELTEFENMod;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.network.WELTEFENNetwork;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.trading.Position;
import com.weltefen.trading.TradingManager;
import com.weltefen.util.OpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.LongConsumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Trading distant : les positions restent locales, l'authority gère le solde.
 * <p>Ouvrir : le TradingManager prépare la position, puis l'authority
 * retire la mise. Clôturer : le manager calcule le retour, le résultat est
 * réglé sur le fonds d'assurance si activé, puis l'authority crédite le
 * montant (éventuellement plafonné).
 */
public final class RemoteTrading {

    private RemoteTrading() {}

    /** Trading désactivé en config pour l'économie partagée. */
    public static boolean disabled() {
        // Trading over the shared economy must be switched on explicitly in the config. Every
        // entry point below checks this first.
        return !WELTEFENConfig.CONFIG.tradingWithSharedEconomy.get();
    }

    public static void openPosition(ServerPlayer player, SharedEconomy eco, WELTEFENSavedData data,
                                    String itemKey, boolean isLong, int leverage, long marginCents,
                                    Runnable afterChart) {
        if (disabled()) {
            WELTEFENNetwork.sendResult(player, OpResult.fail("weltefen.net.trading_disabled"));
            return;
        }
        TradingManager trading = data.trading();
        // Validation and the local position preparation happen before any remote call. The stake
        // is committed only after the authority confirms the withdrawal.
        TradingManager.OpenPrep prep = trading.prepareOpen(
                player, itemKey, isLong, leverage, marginCents);
        if (prep.failure != null) {
            WELTEFENNetwork.sendResult(player, prep.failure);
            return;
        }
        // Retrait de la mise côté authority.
        JsonObject body = new JsonObject();
        body.addProperty("uuid", player.getUUID().toString());
        body.addProperty("name", player.getGameProfile().getName());
        body.addProperty("amount", prep.need);
        eco.opThenRefresh("economy.withdraw", body, player.getUUID(), res -> {
            // This callback runs once the authority replies. The position is created only on a
            // successful withdrawal, so a refused withdrawal leaves no local position.
            if (AuthorityClient.ok(res)) {
                OpResult r = trading.commitOpen(player, itemKey, isLong, leverage,
                        marginCents, prep);
                WELTEFENNetwork.sendResult(player, r);
            } else {
                WELTEFENNetwork.sendResult(player, OpResult.fail(
                        AuthorityClient.errorKey(res), AuthorityClient.errorArgs(res)));
            }
            // The balance is resynced and the chart refreshed on both success and failure.
            RemoteShopHandler.syncBalance(player, eco);
            afterChart.run();
        });
    }

    public static void closePosition(ServerPlayer player, SharedEconomy eco, WELTEFENSavedData data,
                                     UUID positionId, Runnable afterChart) {
        if (disabled()) {
            WELTEFENNetwork.sendResult(player, OpResult.fail("weltefen.net.trading_disabled"));
            return;
        }
        TradingManager trading = data.trading();
        TradingManager.ClosePrep prep = trading.prepareClose(player, positionId);
        if (prep.failure != null) {
            WELTEFENNetwork.sendResult(player, prep.failure);
            return;
        }
        // The pool is settled first, and the deposit then pays the possibly capped amount. The
        // position is committed with the amount actually paid.
        settleThenPay(player, eco, trading, prep.poolDelta, prep.payout, actual -> {
            JsonObject body = new JsonObject();
            body.addProperty("uuid", player.getUUID().toString());
            body.addProperty("name", player.getGameProfile().getName());
            body.addProperty("amount", actual);
            eco.opThenRefresh("economy.deposit", body, player.getUUID(), res -> {
                if (AuthorityClient.ok(res)) {
                    WELTEFENNetwork.sendResult(player, trading.commitClose(player, prep, actual));
                } else {
                    // Échec côté authority : la clôture est annulée, le règlement du fonds aussi.
                    trading.abortClose(prep);
                    unsettle(eco, prep.poolDelta + prep.payout - actual);
                    WELTEFENNetwork.sendResult(player, OpResult.fail(
                            AuthorityClient.errorKey(res), AuthorityClient.errorArgs(res)));
                }
                RemoteShopHandler.syncBalance(player, eco);
                afterChart.run();
            });
        });
    }

    /**
     * Règle le résultat sur le fonds d'assurance ({@code sharedPositions} +
     * {@code zeroSumTrading}) puis livre le payout plafonné.
     */
    private static void settleThenPay(ServerPlayer player, SharedEconomy eco,
                                      TradingManager trading, long poolDelta, long wanted,
                                      LongConsumer then) {
        // The insurance pool is used only when shared positions and zero-sum trading are both
        // enabled. Otherwise the full requested payout is paid.
        boolean settle = poolSettles();
        if (settle) {
            eco.pool().settle(poolDelta, shortfall -> {
                // Any pool shortfall reduces the payout, which is never below zero. For example, a
                // wanted payout of 500 with a shortfall of 200 pays 300.
                long actual = Math.max(0, wanted - shortfall);
                if (shortfall > 0) {
                    WELTEFENMod.LOGGER.warn(
                            "[WELTEFEN] Fonds d'assurance insuffisant : gain de {} plafonne de {} centimes.",
                            player.getGameProfile().getName(), shortfall);
                }
                then.accept(actual);
            });
        } else {
            then.accept(wanted);
        }
    }

    /** Rend au fonds d'assurance ce que settleThenPay y a réglé (marge moins le payout versé). */
    private static void unsettle(SharedEconomy eco, long applied) {
        if (poolSettles()) {
            eco.pool().settle(-applied, shortfall -> {});
        }
    }

    /** Le fonds d'assurance ne regle que si {@code sharedPositions} et {@code zeroSumTrading} sont actifs. */
    private static boolean poolSettles() {
        return WELTEFENConfig.CONFIG.sharedPositions.get() && WELTEFENConfig.CONFIG.zeroSumTrading.get();
    }

    /**
     * Ferme toutes les positions du joueur, optionnellement sur un seul
     * item, avec un dépôt global unique. En cas d'échec du dépôt, toutes
     * les clôtures sont annulées.
     */
    public static void closeAll(ServerPlayer player, SharedEconomy eco, WELTEFENSavedData data,
                                String itemKey, Runnable afterChart) {
        if (disabled()) {
            WELTEFENNetwork.sendResult(player, OpResult.fail("weltefen.net.trading_disabled"));
            return;
        }
        TradingManager trading = data.trading();
        boolean filter = itemKey != null && !itemKey.isEmpty();
        List<UUID> ids = new ArrayList<>();
        for (Position p : trading.getPlayerPositions(player.getUUID())) {
            if (filter && !p.itemKey().equals(itemKey)) continue;
            ids.add(p.id());
        }

        List<TradingManager.ClosePrep> preps = new ArrayList<>();
        long total = 0;
        for (UUID id : ids) {
            TradingManager.ClosePrep prep = trading.prepareClose(player, id);
            // Positions that fail to prepare are left out silently. The final count and total
            // cover only the prepared ones.
            if (prep.failure == null) {
                preps.add(prep);
                total += prep.payout;
            }
        }
        // When nothing can be closed, the call reports success with a count of 0 and makes no
        // authority call.
        if (preps.isEmpty()) {
            WELTEFENNetwork.sendResult(player, OpResult.ok("weltefen.trade.closed_all", 0));
            afterChart.run();
            return;
        }
        final long payout = total;
        final int count = preps.size();
        long deltas = 0;
        for (TradingManager.ClosePrep p : preps) deltas += p.poolDelta;
        final long poolDeltas = deltas;

        // All pool deltas are settled in one call, and a single deposit covers every position, so
        // the pool and the balance each change once.
        settleThenPay(player, eco, trading, deltas, payout, actualTotal -> {
            JsonObject body = new JsonObject();
            body.addProperty("uuid", player.getUUID().toString());
            body.addProperty("name", player.getGameProfile().getName());
            body.addProperty("amount", actualTotal);
            eco.opThenRefresh("economy.deposit", body, player.getUUID(), res -> {
                if (AuthorityClient.ok(res)) {
                    // Répartit le montant versé entre les positions, dans l'ordre.
                    long left = actualTotal;
                    for (TradingManager.ClosePrep prep : preps) {
                        // A capped total is handed out in list order. For example, a total of 300
                        // across payouts of 200 and 200 gives shares of 200 and 100.
                        long share = Math.min(left, prep.payout);
                        left -= share;
                        trading.commitClose(player, prep, share);
                    }
                    WELTEFENNetwork.sendResult(player,
                            OpResult.ok("weltefen.trade.closed_all", count));
                } else {
                    // A failed deposit aborts every prepared close and the pool settlement, so none
                    // of the positions are closed.
                    for (TradingManager.ClosePrep prep : preps) trading.abortClose(prep);
                    unsettle(eco, poolDeltas + payout - actualTotal);
                    WELTEFENNetwork.sendResult(player, OpResult.fail(
                            AuthorityClient.errorKey(res), AuthorityClient.errorArgs(res)));
                }
                RemoteShopHandler.syncBalance(player, eco);
                afterChart.run();
            });
        });
    }
}

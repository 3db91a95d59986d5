/*
 * Keeps per-player counters and a capped, newest-first transaction history in two maps keyed by
 * UUID, both filled lazily. Each record method updates the counters from get() and appends a
 * TransactionRecord through addHistory, which trims the list and calls state.method_80(). Trade
 * opens and closes first roll the PlayerStats day bucket. save() writes both maps into one tag,
 * and load() rebuilds them after discarding whatever was held before.
 */
package com.weltefen.stats;

import com.weltefen.persistence.WELTEFENSavedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Owns aggregate stats + rolling history for every player. The {@code recordX}
 * helpers keep the per-event semantics in one place.
 */
public final class StatsManager {
    public static final int MAX_HISTORY = 100;

    private final WELTEFENSavedData state;
    private final Map<UUID, PlayerStats> stats = new HashMap<>();
    /**
     * Each list is ordered newest first: index 0 is the latest record.
     */
    private final Map<UUID, LinkedList<TransactionRecord>> history = new HashMap<>();

    public StatsManager(WELTEFENSavedData state) {
        this.state = state;
    }

    public PlayerStats get(UUID player) {
        // Creates and stores an empty PlayerStats for an unseen player, so even a read-only lookup
        // adds an entry that snapshot() and save() will then include.
        return stats.computeIfAbsent(player, k -> new PlayerStats());
    }

    public List<TransactionRecord> history(UUID player) {
        LinkedList<TransactionRecord> h = history.get(player);
        // Returns a copy, so callers can't change the stored list; a player with no history gets
        // an empty list.
        return h == null ? Collections.emptyList() : new ArrayList<>(h);
    }

    public void addHistory(UUID player, TransactionRecord record) {
        LinkedList<TransactionRecord> h = history.computeIfAbsent(player, k -> new LinkedList<>());
        // The newest record goes to the head. With 100 records stored, the 101st is added here and
        // the loop removes the oldest one from the tail, leaving 100.
        h.addFirst(record);
        while (h.size() > MAX_HISTORY) h.removeLast();
        state.method_80();
    }

    // ---- recorders -------------------------------------------------------

    /** Credits a sale to {@code seller}, the receiving side. */
    public void recordSale(UUID seller, String itemKey, int qty, long netCents, long taxCents, long now) {
        PlayerStats s = get(seller);
        s.itemsSold         += qty;
        s.salesCount        += 1;
        s.monascalesEarned  += netCents;
        s.taxPaid           += taxCents;
        addHistory(seller, new TransactionRecord(
            TransactionRecord.Type.SALE, itemKey, qty, netCents, now));
        state.method_80();
    }

    public void recordPurchase(UUID buyer, String itemKey, int qty, long costCents, long now) {
        PlayerStats s = get(buyer);
        s.itemsBought      += qty;
        s.purchasesCount   += 1;
        s.monascalesSpent  += costCents;
        addHistory(buyer, new TransactionRecord(
            TransactionRecord.Type.PURCHASE, itemKey, qty, -costCents, now));
        state.method_80();
    }

    public void recordTradeOpen(UUID trader, String itemKey, long marginCents, long now) {
        PlayerStats s = get(trader);
        s.tradesOpened += 1;
        // rollDay must run before the daily increment, or a counter bumped on a stale day would be
        // wiped. E.g. dayEpoch 1 and now 172_800_000 gives day 2: the bucket is zeroed, then
        // dayOpened becomes 1.
        s.rollDay(now);
        s.dayOpened += 1;
        addHistory(trader, new TransactionRecord(
            TransactionRecord.Type.TRADE_OPEN, itemKey, 0, -marginCents, now));
        state.method_80();
    }

    public void recordTradeClose(UUID trader, String itemKey, long pnlCents, boolean liquidated, long now) {
        PlayerStats s = get(trader);
        s.tradesClosed += 1;
        s.realizedPnl  += pnlCents;
        if (liquidated) s.liquidations += 1;
        s.rollDay(now);
        s.dayClosed += 1;
        s.dayPnl    += pnlCents;
        if (liquidated) s.dayLiquidations += 1;
        addHistory(trader, new TransactionRecord(
            liquidated ? TransactionRecord.Type.LIQUIDATION : TransactionRecord.Type.TRADE_CLOSE,
            itemKey, 0, pnlCents, now));
        state.method_80();
    }

    public void recordGeneric(UUID player, TransactionRecord.Type type, String desc, int qty, long amountCents, long now) {
        // Only appends to history; no PlayerStats counter changes.
        addHistory(player, new TransactionRecord(type, desc, qty, amountCents, now));
    }

    public Map<UUID, PlayerStats> snapshot() {
        // Copies the map only; the PlayerStats values are the same live objects the manager
        // mutates.
        return new HashMap<>(stats);
    }

    // ---- NBT --------------------------------------------------------------

    public net.minecraft.class_2487 save(net.minecraft.class_2487 tag) {
        net.minecraft.class_2499 statsList = new net.minecraft.class_2499();
        for (Map.Entry<UUID, PlayerStats> e : stats.entrySet()) {
            net.minecraft.class_2487 c = e.getValue().save();
            c.method_25927("id", e.getKey());
            statsList.add(c);
        }
        tag.method_10566("stats", statsList);

        net.minecraft.class_2499 histList = new net.minecraft.class_2499();
        for (Map.Entry<UUID, LinkedList<TransactionRecord>> e : history.entrySet()) {
            // Players with an empty list are left out of the tag.
            if (e.getValue().isEmpty()) continue;
            net.minecraft.class_2487 c = new net.minecraft.class_2487();
            c.method_25927("id", e.getKey());
            net.minecraft.class_2499 records = new net.minecraft.class_2499();
            // Records are written head to tail, so the saved order is newest first and load()
            // restores it unchanged.
            for (TransactionRecord r : e.getValue()) records.add(r.save());
            c.method_10566("records", records);
            histList.add(c);
        }
        tag.method_10566("history", histList);
        return tag;
    }

    public void load(net.minecraft.class_2487 tag) {
        stats.clear();
        history.clear();
        net.minecraft.class_2499 statsList = tag.method_10554("stats", 10);
        for (int i = 0; i < statsList.size(); i++) {
            net.minecraft.class_2487 c = statsList.method_10602(i);
            stats.put(c.method_25926("id"), PlayerStats.load(c));
        }
        net.minecraft.class_2499 histList = tag.method_10554("history", 10);
        for (int i = 0; i < histList.size(); i++) {
            net.minecraft.class_2487 c = histList.method_10602(i);
            UUID id = c.method_25926("id");
            LinkedList<TransactionRecord> list = new LinkedList<>();
            net.minecraft.class_2499 records = c.method_10554("records", 10);
            for (int j = 0; j < records.size(); j++) {
                list.add(TransactionRecord.load(records.method_10602(j)));
            }
            history.put(id, list);
        }
    }
}

/*
 * Keeps each player's balance in integer cents and their last daily-claim time, both keyed by UUID
 * and held in memory. Each balance change calls state.method_80() on the shared saved-data object
 * afterwards. That covers ensureAccount for a new id, setBalance, withdraw, a positive deposit,
 * and transfer and claimDaily through them. save writes both maps into one "accounts" list, and
 * load rebuilds them from it, replacing what was held.
 */
package com.weltefen.economy;

import com.weltefen.persistence.WELTEFENSavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

public final class EconomyManager {
    private final WELTEFENSavedData state;
    private final Map<UUID, Long> balances = new HashMap<>();
    private final Map<UUID, Long> lastDailyClaim = new HashMap<>();

    public EconomyManager(WELTEFENSavedData state) {
        this.state = state;
    }

    public boolean hasAccount(UUID id) {
        return balances.containsKey(id);
    }

    /**
     * Only an unknown id gets an account, so an existing balance is never reset. A negative
     * starting amount becomes 0.
     */
    public void ensureAccount(UUID id, long startingCents) {
        if (!balances.containsKey(id)) {
            balances.put(id, Math.max(0, startingCents));
            state.method_80();
        }
    }

    public long getBalance(UUID id) {
        return balances.getOrDefault(id, 0L);
    }

    public void setBalance(UUID id, long cents) {
        balances.put(id, Math.max(0, cents));
        state.method_80();
    }

    /**
     * A negative amount always answers false. An id without an account counts as holding 0, so
     * has(id, 0) is true for anyone.
     */
    public boolean has(UUID id, long amountCents) {
        return amountCents >= 0 && getBalance(id) >= amountCents;
    }

    public boolean withdraw(UUID id, long amountCents) {
        if (amountCents < 0 || !has(id, amountCents)) return false;
        balances.put(id, getBalance(id) - amountCents);
        state.method_80();
        return true;
    }

    public void deposit(UUID id, long amountCents) {
        if (amountCents <= 0) return;
        balances.put(id, getBalance(id) + amountCents);
        state.method_80();
    }

    /**
     * The withdraw runs first, so a refused or negative amount leaves both balances unchanged. A
     * zero amount passes the withdraw, but deposit then ignores it.
     */
    public boolean transfer(UUID from, UUID to, long amountCents) {
        if (!withdraw(from, amountCents)) return false;
        deposit(to, amountCents);
        return true;
    }

    public Map<UUID, Long> snapshot() {
        return new HashMap<>(balances);
    }


    /**
     * Returns the milliseconds left before the next claim. With cooldown 1000, a last claim at 500
     * and now 1200, it returns 1000 - 700 = 300. An id that never claimed uses last = 0, so it is
     * ready once now reaches cooldownMs.
     */
    public long dailyReadyIn(UUID id, long cooldownMs, long now) {
        long last = lastDailyClaim.getOrDefault(id, 0L);
        return Math.max(0L, cooldownMs - (now - last));
    }

    /**
     * Returns the amount paid, or -1 when the amount isn't positive or the cooldown hasn't
     * elapsed. The claim time is recorded before the deposit.
     */
    public long claimDaily(UUID id, long amountCents, long cooldownMs, long now) {
        if (amountCents <= 0) return -1L;
        if (dailyReadyIn(id, cooldownMs, now) > 0L) return -1L;
        lastDailyClaim.put(id, now);
        deposit(id, amountCents);
        return amountCents;
    }

    public long totalBalance() {
        long total = 0;
        for (long b : balances.values()) {
            total += b;
        }
        return total;
    }

    public int accountCount() {
        return balances.size();
    }

    public class_2487 save(class_2487 tag) {
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, Long> e : balances.entrySet()) {
            class_2487 entry = new class_2487();
            entry.method_25927("id", e.getKey());
            entry.method_10544("bal", e.getValue());
            // Claim times are written only for ids that have a balance, and a zero time is left
            // out. load then treats a missing "daily" as never claimed.
            long daily = lastDailyClaim.getOrDefault(e.getKey(), 0L);
            if (daily > 0) {
                entry.method_10544("daily", daily);
            }
            list.add(entry);
        }
        tag.method_10566("accounts", list);
        return tag;
    }

    public void load(class_2487 tag) {
        // Both maps are cleared first, so ids absent from the tag don't survive a reload. Loading
        // does not call method_80.
        balances.clear();
        lastDailyClaim.clear();
        // 10 is the compound tag type id
        class_2499 list = tag.method_10554("accounts", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            UUID id = entry.method_25926("id");
            balances.put(id, entry.method_10537("bal"));
            if (entry.method_10545("daily")) {
                lastDailyClaim.put(id, entry.method_10537("daily"));
            }
        }
    }
}

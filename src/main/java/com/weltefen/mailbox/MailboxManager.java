package com.weltefen.mailbox;

import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.util.InventoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

/**
 * Per-player mailbox: items (and money) that could not be handed over directly wait here until
 * their owner claims them. Nothing is ever destroyed: what does not fit on claim stays in the mail.
 */
public final class MailboxManager {

    /**
     * Every method that changes the mail ends by calling state.method_80().
     */
    private final WELTEFENSavedData state;
    /** Entries per owner, oldest first. */
    private final Map<UUID, List<MailEntry>> mail = new HashMap<>();

    public MailboxManager(WELTEFENSavedData state) {
        this.state = state;
    }

    // ---------------- read access ----------------

    public List<MailEntry> get(UUID owner) {
        List<MailEntry> list = mail.get(owner);
        // A copy, so a claim during iteration cannot break the caller's loop.
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** Cents held in unclaimed money mail (part of the money supply). */
    public long pendingMoney() {
        long total = 0;
        // Only money mail counts; entries made by addItems and addItemStack hold 0 cents.
        for (List<MailEntry> list : mail.values()) {
            for (MailEntry e : list) {
                if (e.isMoney()) total += e.cents();
            }
        }
        return total;
    }

    // ---------------- sending ----------------

    /**
     * Mails {@code quantity} items like the one-item {@code template}, split into stacks of at
     * most the item's max stack size. Example: 150 ender pearls (max 16) give 9 entries of 16 and
     * one of 6.
     */
    public void addItems(UUID owner, class_1799 template, int quantity, String reasonKey, long now) {
        if (quantity <= 0 || template.method_7960()) return;
        // At least 1: a max stack size of 0 would otherwise loop forever with n = 0.
        int max = Math.max(1, template.method_7914());
        List<MailEntry> list = mail.computeIfAbsent(owner, k -> new ArrayList<>());
        int remaining = quantity;
        while (remaining > 0) {
            int n = Math.min(max, remaining);
            // A fresh copy per entry, so no two entries share one stack and the template itself is
            // never changed.
            class_1799 s = template.method_7972();
            s.method_7939(n);
            list.add(new MailEntry(UUID.randomUUID(), 0L, s, reasonKey, now));
            remaining -= n;
        }
        state.method_80();
    }

    /** Mails one stack as it is (a copy: the caller keeps its own instance). */
    public void addItemStack(UUID owner, class_1799 stack, String reasonKey, long now) {
        if (stack == null || stack.method_7960()) return;
        mail.computeIfAbsent(owner, k -> new ArrayList<>())
                .add(new MailEntry(UUID.randomUUID(), 0L, stack.method_7972(), reasonKey, now));
        state.method_80();
    }

    // ---------------- claiming ----------------

    /**
     * Claims one of the player's own entries. Returns false for an unknown id, another player's
     * entry, or items that did not fully fit (the rest stays in the mail).
     */
    public boolean claim(class_3222 player, UUID mailId) {
        // Only the caller's own list is searched, so another player's mail id is simply not found.
        List<MailEntry> list = mail.get(player.method_5667());
        if (list == null) return false;
        for (MailEntry e : list) {
            if (e.id().equals(mailId)) {
                // Returning right after deliver is what lets it remove the entry from this list
                // during the for-each.
                boolean done = deliver(player, e);
                // Synced even when only part fitted: the inventory changed all the same.
                InventoryUtil.syncInventory(player);
                return done;
            }
        }
        return false;
    }

    /** Claims every entry of the player; returns how many were fully delivered. */
    public int claimAll(class_3222 player) {
        List<MailEntry> list = mail.get(player.method_5667());
        if (list == null) return 0;
        int n = 0;
        // Iterates a copy because deliver removes entries from the live list.
        for (MailEntry e : new ArrayList<>(list)) {
            if (deliver(player, e)) n++;
        }
        InventoryUtil.syncInventory(player);
        return n;
    }

    /**
     * Hands one entry to its owner. A fully delivered entry is removed; a partly inserted stack
     * keeps only the remainder.
     */
    private boolean deliver(class_3222 player, MailEntry e) {
        UUID owner = player.method_5667();
        // Money is always deposited in full, so money mail is never left partly claimed.
        if (e.isMoney()) {
            state.economy().deposit(owner, e.cents());
        } else {
            // A copy is inserted: the inventory shrinks it to what did not fit.
            class_1799 s = e.stack().method_7972();
            player.method_31548().method_7394(s);
            if (!s.method_7960()) {
                // Example: an entry of 64 with room for 40 leaves s at 24, so the entry shrinks to
                // 24. When nothing fits, the counts match and the state is not marked.
                if (s.method_7947() != e.stack().method_7947()) {
                    e.stack().method_7939(s.method_7947());
                    state.method_80();
                }
                return false;
            }
        }
        List<MailEntry> list = mail.get(owner);
        list.remove(e);
        // An owner without mail is removed, so save writes no empty lists and get returns the
        // empty list.
        if (list.isEmpty()) mail.remove(owner);
        state.method_80();
        return true;
    }

    // ---------------- persistence ----------------

    public class_2487 save(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, List<MailEntry>> en : mail.entrySet()) {
            for (MailEntry e : en.getValue()) {
                class_2487 t = e.save(registries);
                // The owner is written into each entry tag. load regroups the entries by it and
                // keeps their saved order per owner.
                t.method_25927("owner", en.getKey());
                list.add(t);
            }
        }
        tag.method_10566("mail", list);
        return tag;
    }

    public void load(class_2487 tag, class_7225.class_7874 registries) {
        // Cleared first so that loading replaces the mail instead of merging with it.
        mail.clear();
        // 10 = compound tag type
        class_2499 list = tag.method_10554("mail", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 t = list.method_10602(i);
            mail.computeIfAbsent(t.method_25926("owner"), k -> new ArrayList<>())
                    .add(MailEntry.load(t, registries));
        }
    }
}

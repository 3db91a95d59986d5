package com.weltefen.terminal;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.persistence.WELTEFENSavedData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory registry of pending payment requests. This owns the whole lifecycle:
 * creating a request (with all the eligibility checks), settling it on confirm,
 * expiring it, and keeping each terminal's {@code PENDING} flash in sync.
 *
 * <p>Requests are not persisted.
 */
public final class PaymentRequests {
    private PaymentRequests() {}

    /** How long a player has to act on a request before it lapses. */
    private static final long LIFETIME_MS = 60_000L;

    /** Per-terminal cap on simultaneous pending requests. */
    private static final int MAX_PER_TERMINAL = 8;

    /**
     * Insertion order is kept, so a tick sweep visits requests oldest first. Nothing here
     * synchronises access, so it assumes use from one thread.
     */
    private static final Map<UUID, PaymentRequest> BY_ID = new LinkedHashMap<>();

    /** Chips per coin, read from the config; 1.0 if it cannot be read. */
    public static double chipsPerCoin() {
        try {
            // Any failure reading the config, including an unloaded config, falls back to one chip
            // per coin.
            return WELTEFENConfig.CONFIG.terminalChipsPerCoin.get();
        } catch (Exception e) {
            return 1.0D;
        }
    }

    /** Active requests currently addressed to {@code pos}. */
    public static int countFor(net.minecraft.class_2338 pos) {
        int n = 0;
        // Linear scan over all requests. This stays cheap only because each terminal is capped.
        for (PaymentRequest r : BY_ID.values()) if (r.pos().equals(pos)) n++;
        return n;
    }

    /**
     * Files a request from {@code target} against a terminal's open invoice.
     *
     * @return the request id on success, or {@code null} with {@code reason[0]}
     *     set to a translation key
     */
    public static UUID create(
            net.minecraft.class_3218 level,
            net.minecraft.class_2338 pos,
            PaymentTerminalBlockEntity terminal,
            net.minecraft.class_3222 target,
            long cents,
            String label,
            String[] reason) {

        // The checks run in a fixed order, so the first failing one decides the reason key the
        // caller sees.
        if (!terminal.hasOwner()) { reason[0] = "weltefen.terminal.no_owner"; return null; }
        if (target.method_5667().equals(terminal.owner())) {
            reason[0] = "weltefen.terminal.err.own_terminal";
            return null;
        }
        if (cents <= 0L) { reason[0] = "weltefen.terminal.err.bad_amount"; return null; }

        // One open request per payer per terminal.
        for (PaymentRequest r : BY_ID.values()) {
            if (r.pos().equals(pos) && r.target().equals(target.method_5667())) {
                reason[0] = "weltefen.terminal.err.already";
                return null;
            }
        }
        // The cap is checked after the duplicate check, so a repeat payer gets "already" even at a
        // full terminal.
        if (countFor(pos) >= MAX_PER_TERMINAL) { reason[0] = "weltefen.terminal.err.full"; return null; }

        UUID id = UUID.randomUUID();
        // toImmutable copies the position, so a mutable BlockPos from the caller cannot change the
        // stored key.
        PaymentRequest req = new PaymentRequest(
            id, target.method_5667(), terminal.owner(), terminal.ownerName(),
            cents, label == null ? "" : label, level.method_27983(), pos.method_10062(),
            System.currentTimeMillis() + LIFETIME_MS);

        BY_ID.put(id, req);
        // The request is stored before refresh, so countFor sees it and lights the PENDING lamp.
        refresh(level, pos);
        ask(target, req);

        WELTEFENLog.event("TERMINAL_REQUEST")
            .str("id", id.toString())
            .str("owner", req.ownerName())
            .num("cents", cents)
            .actor(target.method_5667(), target.method_7334().getName())
            .emit();
        return id;
    }

    /** Prints the request with a clickable Pay / Decline pair. */
    private static void ask(net.minecraft.class_3222 target, PaymentRequest req) {
        var head = com.weltefen.lang.ServerLang.chat(target, "weltefen.terminal.ask",
            req.ownerName(),
            com.weltefen.util.Monascales.formatWithSymbol(req.cents()),
            req.label().isEmpty() ? "-" : req.label());
        target.method_43496(head);

        var yes = com.weltefen.util.ChatStyle.key(com.weltefen.lang.ServerLang.text(target, "weltefen.terminal.btn_pay"))
            .method_27694(s -> s
                .method_10958(new net.minecraft.class_2558(
                    net.minecraft.class_2558.class_2559.field_11750,
                    "/weltefen confirm " + req.id()))
                .method_10949(new net.minecraft.class_2568(
                    net.minecraft.class_2568.class_5247.field_24342,
                    com.weltefen.lang.ServerLang.text(target, "weltefen.terminal.btn_pay_hover"))));

        var no = com.weltefen.util.ChatStyle.key(com.weltefen.lang.ServerLang.text(target, "weltefen.terminal.btn_refuse"))
            .method_27694(s -> s
                .method_10958(new net.minecraft.class_2558(
                    net.minecraft.class_2558.class_2559.field_11750,
                    "/weltefen decline " + req.id()))
                .method_10949(new net.minecraft.class_2568(
                    net.minecraft.class_2568.class_5247.field_24342,
                    net.minecraft.class_2561.method_43470("Cliquer pour refuser"))));

        // Both buttons run commands carrying the request id. confirm and decline check that the id
        // belongs to the clicking player.
        target.method_43496(net.minecraft.class_2561.method_43473()
            .method_10852(com.weltefen.util.ChatStyle.prefix())
            .method_10852(yes).method_10852(com.weltefen.util.ChatStyle.body("   ")).method_10852(no));
    }

    /**
     * Settles a request by transferring the amount from the payer to the owner.
     * A failed check or transfer (other than expiry) leaves the request in place
     * so the payer can retry or decline.
     */
    public static boolean confirm(net.minecraft.class_3222 payer, UUID id) {
        PaymentRequest req = BY_ID.get(id);
        if (req == null || !req.target().equals(payer.method_5667())) {
            // Someone else's button, an old click, or a guessed id.
            payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.terminal.unknown_request"));
            return false;
        }
        net.minecraft.server.MinecraftServer server = payer.method_5682();
        // Without a server the request stays in place and nothing is settled.
        if (server == null) return false;

        // Expiry is checked here as well as in tick, because a click can arrive before the sweep
        // removes the request.
        if (req.expired(System.currentTimeMillis())) {
            drop(server, req);
            payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.terminal.expired"));
            return false;
        }

        // Not supported while a shared economy is active.
        if (com.weltefen.remote.SharedEconomy.active()) {
            payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.terminal.shared_unsupported"));
            return false;
        }

        WELTEFENSavedData data = WELTEFENSavedData.get(server);
        // The balance check and the transfer are both made. If the transfer still fails, the payer
        // sees "refused" instead of "insufficient funds".
        if (!data.economy().has(payer.method_5667(), req.cents())) {
            payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.economy.insufficient_funds",
                com.weltefen.util.Monascales.formatWithSymbol(req.cents())));
            return false;
        }

        if (!data.economy().transfer(payer.method_5667(), req.owner(), req.cents())) {
            payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.terminal.refused"));
            return false;
        }

        // Dropped only after a successful transfer. Any earlier return keeps the request for a
        // retry.
        drop(server, req);
        net.minecraft.class_3218 level = server.method_3847(req.dimension());
        // The pulse is skipped when the dimension is not loaded, but the payment stands.
        if (level != null) PaymentTerminalBlock.pulse(level, req.pos());

        payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.terminal.paid",
            com.weltefen.util.Monascales.formatWithSymbol(req.cents()), req.ownerName()));
        com.weltefen.network.WELTEFENNetwork.syncBalance(payer);

        // Only an online owner is notified and synced. An offline owner is still credited.
        net.minecraft.class_3222 owner = server.method_3760().method_14602(req.owner());
        if (owner != null) {
            owner.method_43496(com.weltefen.lang.ServerLang.chat(owner, "weltefen.terminal.received",
                com.weltefen.util.Monascales.formatWithSymbol(req.cents()), payer.method_7334().getName()));
            com.weltefen.network.WELTEFENNetwork.syncBalance(owner);
        }

        WELTEFENLog.event("TERMINAL_PAID")
            .str("id", id.toString())
            .num("cents", req.cents())
            .str("owner", req.ownerName())
            .actor(payer.method_5667(), payer.method_7334().getName())
            .emit();
        return true;
    }

    /** Declines a request addressed to {@code payer}. */
    public static void decline(net.minecraft.class_3222 payer, UUID id) {
        PaymentRequest req = BY_ID.get(id);
        if (req == null || !req.target().equals(payer.method_5667())) {
            payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.terminal.unknown_request"));
            return;
        }
        // A null server still removes the request, but the lamp is left unchanged.
        drop(payer.method_5682(), req);
        payer.method_43496(com.weltefen.lang.ServerLang.chat(payer, "weltefen.terminal.declined"));
    }

    /** Drops every request older than its lifetime; sweeps lamps as it goes. */
    public static void tick(net.minecraft.server.MinecraftServer server, long now) {
        if (BY_ID.isEmpty()) return;
        // Expired requests are collected first because drop modifies BY_ID, which cannot change
        // while it is being iterated.
        List<PaymentRequest> dead = new ArrayList<>();
        for (PaymentRequest r : BY_ID.values()) {
            if (r.expired(now)) dead.add(r);
        }
        for (PaymentRequest r : dead) drop(server, r);
    }

    /** Cancels every request bound to a terminal that was just broken. */
    public static void dropAt(net.minecraft.class_2338 pos) {
        // The lamp is not refreshed, since the terminal block is gone.
        BY_ID.values().removeIf(r -> r.pos().equals(pos));
    }

    // ---------------- internals ---------------------------------------------

    /** Removes a request and clears its lamp if it was the last one. */
    private static void drop(net.minecraft.server.MinecraftServer server, PaymentRequest req) {
        BY_ID.remove(req.id());
        // A null server leaves the lamp stale until the next refresh at that position.
        if (server == null) return;
        net.minecraft.class_3218 level = server.method_3847(req.dimension());
        if (level != null) refresh(level, req.pos());
    }

    /**
     * Switches the lamp to match whether the terminal still has open invoices.
     * {@code PENDING} is derived rather than incremented, so a missed event can
     * never leave the lamp lit forever.
     */
    private static void refresh(net.minecraft.class_3218 level, net.minecraft.class_2338 pos) {
        net.minecraft.class_2680 state = level.method_8320(pos);
        // Skips positions no longer holding a terminal, so nothing else gets the property set.
        if (!(state.method_26204() instanceof PaymentTerminalBlock)) return;

        boolean pending = countFor(pos) > 0;
        if (state.method_11654(PaymentTerminalBlock.PENDING) != pending) {
            // Flag 3 notifies neighbours and syncs the change to clients. The write happens only
            // when the value actually changes.
            level.method_8652(pos, state.method_11657(PaymentTerminalBlock.PENDING, pending), 3);
        }
        // The comparator reads this block's analogue output; re-announce so it notices.
        level.method_8455(pos, state.method_26204());
    }
}

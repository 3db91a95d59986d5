/*
 * Builds the Brigadier command tree for a market economy: /marche, /balance with four aliases,
 * /pay, and /weltefen with player subcommands and an admin branch. The balance, pay, claim, sell
 * and eco-admin handlers first check SharedEconomy. When a shared economy is present, they hand
 * the operation to its authority client and report from an asynchronous callback; otherwise they
 * work on the WELTEFENSavedData looked up from the source's server. Other admin handlers edit
 * WELTEFENConfig values and save the spec, flip WELTEFENRuntime.simPaused, or read local counters.
 * Replies are ServerLang messages, and each handler returns 0 when it rejects input.
 */
package com.weltefen.command;

import com.google.gson.JsonObject;
import com.weltefen.WELTEFENRuntime;
import com.weltefen.auction.Auction;
import com.weltefen.config.WELTEFENConfig;
import com.weltefen.lang.ServerLang;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.market.Listing;
import com.weltefen.network.ServerShopHandler;
import com.weltefen.network.packets.ShopActionC2S;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.remote.AuthorityClient;
import com.weltefen.remote.RemoteShopHandler;
import com.weltefen.remote.SharedEconomy;
import com.weltefen.stats.TransactionRecord;
import com.weltefen.terminal.PaymentRequests;
import com.weltefen.terminal.TerminalCommands;
import com.weltefen.trading.MarketIndex;
import com.weltefen.util.BaseValues;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.Monascales;
import com.weltefen.util.OpResult;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2191;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Holds static members only; register is the single public entry point, and every handler is a
 * private static method wired into the tree as a lambda or method reference.
 */
public final class WELTEFENCommands {

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private WELTEFENCommands() {}

    /**
     * The admin literal carries requires(s -> s.method_9259(2)), so every child under it inherits
     * that gate, and help checks the same predicate. Argument bounds are enforced by Brigadier
     * before a handler runs: sell quantity >= 1 and unitPrice >= 0.0001, tax percents between 0
     * and 100, eco amounts >= 0, terminal rate >= 0.0001. The pool amount uses doubleArg() with no
     * bounds, so negative values reach seedPool.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Ouvre le marché (onglet 0)
        dispatcher.register(class_2170.method_9247("marche")
                .executes(ctx -> {
                    // /marche needs an executing player; method_9207 declares
                    // CommandSyntaxException, which the lambda passes up to the dispatcher.
                    class_3222 p = ctx.getSource().method_9207();
                    // A fresh tag carries only the tab index 0 under "tab" and is sent with the
                    // OPEN action.
                    class_2487 t = new class_2487();
                    t.method_10569("tab", 0);
                    ServerShopHandler.handle(p, ShopActionC2S.Action.OPEN, t);
                    // Returns 1 as soon as the request is handed over, whatever the handler does
                    // with it.
                    return 1;
                }));

        // ── Solde / paiement ────────────────────────────────────────────────
        LiteralArgumentBuilder<class_2168> balance = class_2170.method_9247("balance")
                .executes(WELTEFENCommands::balanceSelf)
                .then(class_2170.method_9244("player", class_2191.method_9329())
                        .requires(s -> s.method_9259(2))
                        .executes(WELTEFENCommands::balanceOther));
        // The node returned by register is kept so the aliases below can redirect to it; balance
        // must be registered before them.
        LiteralCommandNode<class_2168> balanceNode = dispatcher.register(balance);
        // Each alias has its own executes for the bare form, and redirect makes "bal <player>"
        // continue into balance's player argument, which keeps the requires gate of that child.
        dispatcher.register(class_2170.method_9247("bal").executes(WELTEFENCommands::balanceSelf).redirect(balanceNode));
        dispatcher.register(class_2170.method_9247("money").executes(WELTEFENCommands::balanceSelf).redirect(balanceNode));
        dispatcher.register(class_2170.method_9247("coins").executes(WELTEFENCommands::balanceSelf).redirect(balanceNode));
        // The currency name is one more alias with the same bare and redirected behaviour.
        dispatcher.register(class_2170.method_9247("monascales").executes(WELTEFENCommands::balanceSelf).redirect(balanceNode)); // alias de la devise
        // The amount has a 0.01 minimum, so smaller or negative payments fail at parsing and pay
        // is never called.
        dispatcher.register(class_2170.method_9247("pay")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0.01))
                                .executes(WELTEFENCommands::pay))));

        // ── Menu principal ──────────────────────────────────────────────────
        dispatcher.register(class_2170.method_9247("weltefen")
                .executes(WELTEFENCommands::help)
                .then(class_2170.method_9247("help").executes(WELTEFENCommands::help))
                // Réponses du terminal de paiement (bouton cliquable dans le chat)
                .then(class_2170.method_9247("confirm").then(class_2170.method_9244("id", StringArgumentType.string())
                        .executes(ctx -> terminalAnswer(ctx, true))))
                .then(class_2170.method_9247("decline").then(class_2170.method_9244("id", StringArgumentType.string())
                        .executes(ctx -> terminalAnswer(ctx, false))))
                .then(class_2170.method_9247("claim").executes(WELTEFENCommands::claim))
                .then(TerminalCommands.build())
                .then(class_2170.method_9247("price").executes(WELTEFENCommands::priceHeld))
                .then(class_2170.method_9247("sell")
                        .then(class_2170.method_9244("quantity", IntegerArgumentType.integer(1))
                                .then(class_2170.method_9244("unitPrice", DoubleArgumentType.doubleArg(0.0001))
                                        .executes(WELTEFENCommands::sell))))
                // ── Administration monétaire ────────────────────────────────
                .then(class_2170.method_9247("admin").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9247("eco")
                                .then(class_2170.method_9247("give").then(class_2170.method_9244("target", class_2191.method_9329())
                                        .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0))
                                                .executes(ctx -> ecoOp(ctx, EcoOp.GIVE)))))
                                .then(class_2170.method_9247("take").then(class_2170.method_9244("target", class_2191.method_9329())
                                        .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0))
                                                .executes(ctx -> ecoOp(ctx, EcoOp.TAKE)))))
                                .then(class_2170.method_9247("set").then(class_2170.method_9244("target", class_2191.method_9329())
                                        .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0))
                                                .executes(ctx -> ecoOp(ctx, EcoOp.SET)))))
                                .then(class_2170.method_9247("reset").then(class_2170.method_9244("target", class_2191.method_9329())
                                        .executes(ctx -> ecoOp(ctx, EcoOp.RESET)))))
                        .then(class_2170.method_9247("setprice") // prix de base de l'item tenu
                                .then(class_2170.method_9244("price", DoubleArgumentType.doubleArg(0.01))
                                        .executes(WELTEFENCommands::setPriceHeld)))
                        .then(class_2170.method_9247("resetprice")
                                .executes(WELTEFENCommands::resetPriceHeld))
                        // ── Modération (retraits forcés d'offres) ────────────
                        .then(class_2170.method_9247("clearlistings").then(class_2170.method_9244("target", class_2191.method_9329())
                                .executes(WELTEFENCommands::clearListings)))
                        .then(class_2170.method_9247("clearauctions").then(class_2170.method_9244("target", class_2191.method_9329())
                                .executes(WELTEFENCommands::clearAuctions)))
                        // ── Supervision du marché ─────────────────────────────
                        .then(class_2170.method_9247("sim")
                                .then(class_2170.method_9247("pause").executes(ctx -> setSimPaused(ctx, true)))
                                .then(class_2170.method_9247("resume").executes(ctx -> setSimPaused(ctx, false))))
                        .then(class_2170.method_9247("tax")   // taxes de marché ET d'enchères
                                .then(class_2170.method_9244("percent", DoubleArgumentType.doubleArg(0, 100))
                                        .executes(WELTEFENCommands::setTax))
                                .then(class_2170.method_9247("auction")
                                        .then(class_2170.method_9244("percent", DoubleArgumentType.doubleArg(0, 100))
                                                .executes(WELTEFENCommands::setAuctionTax))))
                        .then(class_2170.method_9247("daily")
                                .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0))
                                        .executes(WELTEFENCommands::setDaily)))
                        .then(class_2170.method_9247("pool").then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg())
                                .executes(WELTEFENCommands::seedPool)))
                        .then(class_2170.method_9247("info").executes(WELTEFENCommands::adminInfo))
                        .then(class_2170.method_9247("audit").executes(WELTEFENCommands::adminAudit))
                        .then(class_2170.method_9247("halt").executes(WELTEFENCommands::adminHalt))
                        .then(class_2170.method_9247("log").executes(WELTEFENCommands::adminLog))
                        .then(class_2170.method_9247("authority").executes(WELTEFENCommands::adminAuthority))
                        .then(class_2170.method_9247("terminal")                              // taux Chips→coins (Terminal)
                                .then(class_2170.method_9247("rate").then(class_2170.method_9244("chips", DoubleArgumentType.doubleArg(0.0001))
                                        .executes(WELTEFENCommands::setTerminalRate))))
                        // Boutiques serveur
                        .then(ServerShopCommands.build())
                )
        );
    }

    /**
     * Looked up again on every call rather than cached, so each command sees the saved data of the
     * server its source belongs to.
     */
    private static WELTEFENSavedData data(class_2168 src) {
        // Each handler reaches the server's saved data through this lookup.
        return WELTEFENSavedData.get(src.method_9211());
    }

    /**
     * Turns an OpResult into a reply and a command result: success sends the keyed message through
     * method_9226 and returns 1, failure sends it through method_9213 and returns 0.
     */
    private static int feedback(class_2168 src, OpResult r) {
        if (r.success()) {
            src.method_9226(() -> ServerLang.chat(src, r.messageKey(), r.args()), false);
            return 1;
        }
        src.method_9213(ServerLang.chat(src, r.messageKey(), r.args()));
        return 0;
    }

    // ── /balance ────────────────────────────────────────────────────────────

    private static int balanceSelf(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 p = src.method_9207();
        SharedEconomy eco = SharedEconomy.get();
        // The shared ledger wins whenever SharedEconomy.get() is non-null; the local economy is
        // read only when no shared economy exists.
        long bal = eco != null ? eco.balance(p.method_5667())
                : data(src).economy().getBalance(p.method_5667());
        // Uses displayNeutral for both sources, so the same format is shown in either mode.
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.balance_self", Monascales.displayNeutral(bal)), false);
        return 1;
    }

    private static int balanceOther(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        // The argument can resolve to several profiles, and each one gets its own lookup and its
        // own reply line.
        Collection<GameProfile> profiles =
                class_2191.method_9330(ctx, "player");

        SharedEconomy shared = SharedEconomy.get();
        if (shared != null) {
            // Réseau : le grand livre autoritaire (le joueur peut être hors-ligne).
            for (GameProfile profile : profiles) {
                // The lookup is asynchronous, so replies arrive after the command has returned; a
                // failed response sends the authority's error key instead of a balance.
                shared.client().player(profile.getId()).thenAccept(res -> {
                    if (!AuthorityClient.ok(res)) {
                        src.method_9213(ServerLang.chat(src, AuthorityClient.errorKey(res)));
                        return;
                    }
                    long cents = AuthorityClient.longOf(res, "cents");
                    src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.balance_other",
                            profile.getName(), Monascales.displayNeutral(cents)), false);
                });
            }
            // Counts profiles queried, not lookups that succeeded, since the results are not known
            // yet.
            return profiles.size();
        }

        WELTEFENSavedData data = data(src);
        for (GameProfile profile : profiles) {
            // In local mode the balance is read straight from saved data, so the target does not
            // have to be online.
            long bal = data.economy().getBalance(profile.getId());
            src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.balance_other",
                    profile.getName(), Monascales.displayNeutral(bal)), false);
        }
        return profiles.size();
    }

    // ── /pay ────────────────────────────────────────────────────────────────

    private static int pay(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        // The config switch is checked before either player is resolved, so a disabled /pay fails
        // the same way whatever the arguments.
        if (!WELTEFENConfig.CONFIG.allowPay.get()) {
            src.method_9213(ServerLang.chat(src, "weltefen.cmd.pay_disabled"));
            return 0;
        }
        class_3222 from = src.method_9207();
        class_3222 to = class_2186.method_9315(ctx, "player");
        // Self-payment is refused by comparing UUIDs, before any money is touched in either mode.
        if (to.method_5667().equals(from.method_5667())) {
            src.method_9213(ServerLang.chat(src, "weltefen.cmd.pay_self"));
            return 0;
        }
        // The amount is converted to cents once, and both the shared body and the local transfer
        // use this same long.
        long cents = Monascales.toCents(DoubleArgumentType.getDouble(ctx, "amount"));

        SharedEconomy shared = SharedEconomy.get();
        // Shared mode sends one economy.transfer with both UUIDs and names. It returns 1 at once,
        // and success or failure is reported later from the callback.
        if (shared != null) {
            // Réseau : transfert confié à l'autorité.
            JsonObject body = new JsonObject();
            body.addProperty("from", from.method_5667().toString());
            body.addProperty("fromName", from.method_7334().getName());
            body.addProperty("to", to.method_5667().toString());
            body.addProperty("toName", to.method_7334().getName());
            body.addProperty("amount", cents);
            shared.op("economy.transfer", body, res -> {
                if (AuthorityClient.ok(res)) {
                    src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.pay_sent",
                            Monascales.displayNeutral(cents), to.method_7334().getName()), false);
                    to.method_43496(ServerLang.chat(to, "weltefen.cmd.pay_received",
                            Monascales.displayNeutral(cents), from.method_7334().getName()));
                    // Logged with origin "shared" and without a balance field, because the
                    // callback has no balance value to record.
                    WELTEFENLog.event("PAY").actor(from.method_5667(), from.method_7334().getName())
                            .str("to", to.method_7334().getName())
                            .num("amount", cents).str("origin", "shared").emit();
                } else {
                    src.method_9213(ServerLang.chat(src, AuthorityClient.errorKey(res)));
                }
                // Both players are refreshed whether the transfer succeeded or failed; once each
                // refresh completes, RemoteShopHandler.syncBalance pushes that player's balance.
                shared.refreshPlayer(from.method_5667(), () -> RemoteShopHandler.syncBalance(from, shared));
                shared.refreshPlayer(to.method_5667(), () -> RemoteShopHandler.syncBalance(to, shared));
            });
            return 1;
        }

        // Local : grand livre du serveur.
        WELTEFENSavedData data = data(src);
        // A false result from transfer ends the command with insufficient_funds and writes no
        // stats or log entry.
        if (!data.economy().transfer(from.method_5667(), to.method_5667(), cents)) {
            src.method_9213(ServerLang.chat(src, "weltefen.market.insufficient_funds",
                    Monascales.formatWithSymbol(cents)));
            return 0;
        }
        // One timestamp is shared by both records so the two sides of the payment carry the same
        // time.
        long now = System.currentTimeMillis();
        // The sender's record holds -cents and the receiver's +cents, each with quantity 0 and the
        // other party's name.
        data.stats().recordGeneric(from.method_5667(), TransactionRecord.Type.PAY_SENT,
                to.method_7334().getName(), 0, -cents, now);
        data.stats().recordGeneric(to.method_5667(), TransactionRecord.Type.PAY_RECEIVED,
                from.method_7334().getName(), 0, cents, now);

        // fromBalAfter is read after the transfer, so it is the sender's balance minus the amount
        // paid.
        WELTEFENLog.event("PAY").actor(from.method_5667(), from.method_7334().getName())
                .str("to", to.method_7334().getName()).num("amount", cents)
                .num("fromBalAfter", data.economy().getBalance(from.method_5667())).emit();
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.pay_sent",
                Monascales.formatWithSymbol(cents), to.method_7334().getName()), false);
        to.method_43496(ServerLang.chat(to, "weltefen.cmd.pay_received",
                Monascales.formatWithSymbol(cents), from.method_7334().getName()));
        return 1;
    }

    private static int claim(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 p = src.method_9207();
        // Shared mode is detected with SharedEconomy.active() here, and claiming goes to the
        // CLAIM_ALL shop action with an empty tag.
        if (SharedEconomy.active()) {
            // En réseau, la réclamation passe par le gestionnaire de boutique.
            ServerShopHandler.handle(p, ShopActionC2S.Action.CLAIM_ALL, new class_2487());
            return 1;
        }
        // claimAll returns how many entries it delivered. Zero is reported as an error with result
        // 0; otherwise that count becomes the command result.
        int n = data(src).mailbox().claimAll(p);
        if (n == 0) {
            src.method_9213(ServerLang.chat(src, "weltefen.cmd.claim_empty"));
            return 0;
        }
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.claim_done", n), false);
        return n;
    }

    // ── /weltefen price ────────────────────────────────────────────────────────

    private static int priceHeld(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 p = src.method_9207();
        // The stack in p.method_6047() is checked with method_7960 before its key is built, and
        // the same guard opens setPriceHeld, resetPriceHeld and adminHalt.
        class_1799 held = p.method_6047();
        if (held.method_7960()) {
            src.method_9213(ServerLang.chat(src, "weltefen.cmd.no_held_item"));
            return 0;
        }
        String key = ItemKeys.of(held);
        // The long gt read through the server is passed with the item key, and setPriceHeld and
        // resetPriceHeld pass it the same way to getOrCreate.
        long gt = src.method_9211().method_30002().method_8510();
        // The price lookup always uses local market data, even when a shared economy is active.
        long cents = data(src).marketData().priceCents(key, gt);
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.price",
                held.method_7964(), Monascales.displayNeutral(cents)), false);
        return 1;
    }

    // ── /weltefen sell (création d'annonce depuis la main) ─────────────────────

    private static int sell(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 p = src.method_9207();
        int qty = IntegerArgumentType.getInteger(ctx, "quantity");
        long cents = Monascales.toCents(DoubleArgumentType.getDouble(ctx, "unitPrice"));
        // The slot index is read before the mode split, so both paths refer to the same inventory
        // slot.
        int slot = p.method_31548().field_7545;

        if (SharedEconomy.active()) {
            // En réseau, l'annonce passe par le gestionnaire de boutique.
            class_2487 t = new class_2487();
            // Shared mode packs slot, quantity and the price in cents under refSlot, qty and price
            // for the CREATE_LISTING action, then returns 1 without waiting.
            t.method_10569("refSlot", slot);
            t.method_10569("qty", qty);
            t.method_10544("price", cents);
            ServerShopHandler.handle(p, ShopActionC2S.Action.CREATE_LISTING, t);
            return 1;
        }

        // Local mode creates the listing directly, and feedback maps its OpResult to the reply and
        // to 1 or 0.
        OpResult r = data(src).market().createListing(p, slot, qty, cents);
        return feedback(src, r);
    }

    // ── Administration monétaire ────────────────────────────────────────────

    private enum EcoOp { GIVE, TAKE, SET, RESET }

    /** Variante autoritaire de {@link #ecoOp}. */
    private static int ecoOpShared(CommandContext<class_2168> ctx, EcoOp op) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        SharedEconomy eco = SharedEconomy.get();
        Collection<GameProfile> profiles =
                class_2191.method_9330(ctx, "target");
        // RESET has no amount argument, so its target comes from startingBalance; every other
        // operation reads "amount".
        double amount = op == EcoOp.RESET
                ? WELTEFENConfig.CONFIG.startingBalance.get()
                : DoubleArgumentType.getDouble(ctx, "amount");
        long cents = Monascales.toCents(amount);

        for (GameProfile profile : profiles) {
            JsonObject body = new JsonObject();
            body.addProperty("uuid", profile.getId().toString());
            body.addProperty("name", profile.getName());
            body.addProperty("amount", cents);
            // GIVE maps to deposit and TAKE to withdraw, while SET and RESET share setBalance and
            // differ only in where the amount came from.
            String path = switch (op) {
                case GIVE -> "economy.deposit";
                case TAKE -> "economy.withdraw";
                case SET, RESET -> "economy.setBalance";
            };
            // Each profile gets its own asynchronous call. The reply and log entry use the "cents"
            // field of the authority's response, so they show the balance the authority reports.
            eco.op(path, body, res -> {
                if (AuthorityClient.ok(res)) {
                    long after = AuthorityClient.longOf(res, "cents");
                    src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.eco_done",
                            op.name(), profile.getName(), Monascales.displayNeutral(after)), true);
                    WELTEFENLog.event("ADMIN_ECO").str("op", op.name())
                            .str("target", profile.getName()).num("balAfter", after)
                            .str("by", src.method_9214()).str("origin", "shared").emit();
                } else {
                    src.method_9213(ServerLang.chat(src, AuthorityClient.errorKey(res)));
                }
                // The target is refreshed after success or failure, with no follow-up action.
                eco.refreshPlayer(profile.getId(), null);
            });
        }
        // Returns the number of operations sent, not the number that succeeded.
        return profiles.size();
    }

    private static int ecoOp(CommandContext<class_2168> ctx, EcoOp op) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        // The mode is chosen before the targets are resolved, so shared mode never touches local
        // balances.
        if (SharedEconomy.active()) return ecoOpShared(ctx, op);
        Collection<GameProfile> profiles =
                class_2191.method_9330(ctx, "target");
        WELTEFENSavedData data = data(src);
        // The amount is converted once, outside the loop, and applied to every target.
        long cents = op == EcoOp.RESET
                ? Monascales.toCents(WELTEFENConfig.CONFIG.startingBalance.get())
                : Monascales.toCents(DoubleArgumentType.getDouble(ctx, "amount"));

        for (GameProfile profile : profiles) {
            UUID id = profile.getId();
            // The balance before the change is kept so the recorded delta is the real change, not
            // the requested amount.
            long before = data.economy().getBalance(id);
            switch (op) {
                case GIVE -> data.economy().deposit(id, cents);
                // TAKE clamps at zero through setBalance instead of withdrawing: with 500 held and
                // 800 taken, the balance becomes max(0, -300) = 0 and the delta is -500.
                case TAKE -> data.economy().setBalance(id, Math.max(0, before - cents));
                case SET, RESET -> data.economy().setBalance(id, cents);
            }
            long after = data.economy().getBalance(id);
            // The ADMIN stats record stores after - before with the operation name as its label,
            // so a GIVE of 0 or a SET to the current balance records 0.
            data.stats().recordGeneric(id, TransactionRecord.Type.ADMIN, op.name(), 0,
                    after - before, System.currentTimeMillis());

            WELTEFENLog.event("ADMIN_ECO").str("op", op.name()).str("target", profile.getName())
                    .num("delta", after - before).num("balAfter", after)
                    .str("by", src.method_9214()).emit();
            // Admin eco replies pass true as the second argument, while the player-facing balance
            // and pay replies pass false.
            src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.eco_done",
                    op.name(), profile.getName(), Monascales.displayNeutral(after)), true);
        }
        return profiles.size();
    }

    /**
     * Fixe le prix de base de l'item tenu et applique aussitôt ce prix à
     * l'index de marché (MarketIndex), marqué comme découvert.
     */
    private static int setPriceHeld(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 p = src.method_9207();
        class_1799 held = p.method_6047();
        if (held.method_7960()) {
            src.method_9213(ServerLang.chat(src, "weltefen.cmd.no_held_item"));
            return 0;
        }
        double price = DoubleArgumentType.getDouble(ctx, "price");
        String key = ItemKeys.of(held);
        WELTEFENSavedData data = data(src);
        // getOrCreate gives a market entry even for an item never traded before, keyed the same
        // way as in priceHeld.
        MarketIndex idx = data.marketData().getOrCreate(key, src.method_9211().method_30002().method_8510());
        // Both the base and the current price are set, and the entry is marked discovered.
        idx.setBasePrice(price);
        idx.setPrice(price); // applique immédiatement
        idx.setDiscovered(true);
        // data.method_80() follows the index changes here and in resetPriceHeld.
        data.method_80();
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.setprice",
                held.method_7964(), Monascales.formatWithSymbol(Monascales.toCents(price))), true);
        return 1;
    }

    /** Remet le prix de base de l'item tenu à sa valeur par défaut (BaseValues). */
    private static int resetPriceHeld(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 p = src.method_9207();
        class_1799 held = p.method_6047();
        if (held.method_7960()) {
            src.method_9213(ServerLang.chat(src, "weltefen.cmd.no_held_item"));
            return 0;
        }
        String key = ItemKeys.of(held);
        // The default comes from BaseValues for this item key, not from any previously stored base
        // price.
        double base = BaseValues.basePriceFor(key);
        WELTEFENSavedData data = data(src);
        MarketIndex idx = data.marketData().getOrCreate(key, src.method_9211().method_30002().method_8510());
        // Like setPriceHeld, both the base and the current price are overwritten, but the
        // discovered flag is left as it was.
        idx.setBasePrice(base);
        idx.setPrice(base);
        data.method_80();
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.resetprice",
                held.method_7964(), Monascales.formatWithSymbol(Monascales.toCents(base))), true);
        return 1;
    }

    /** Retire de force toutes les annonces d'un vendeur. */
    private static int clearListings(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        Collection<GameProfile> profiles =
                class_2191.method_9330(ctx, "target");
        WELTEFENSavedData data = data(src);
        int total = 0;
        for (GameProfile profile : profiles) {
            // Listings are fetched per seller from local market data; total counts only the
            // removals that returned true.
            List<Listing> listings = data.market().getPlayerListings(profile.getId());
            for (Listing l : listings) {
                if (data.market().removeListing(l.id())) total++;
            }
        }
        // total is copied into an effectively final local so the reply lambda can capture it.
        int removed = total;
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.cleared_listings", removed), true);
        // The result is the removal count, so 0 when the targets had no listings.
        return total;
    }

    /** Retire de force toutes les enchères d'un vendeur. */
    private static int clearAuctions(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        MinecraftServer server = src.method_9211();
        Collection<GameProfile> profiles =
                class_2191.method_9330(ctx, "target");
        WELTEFENSavedData data = data(src);
        int total = 0;
        for (GameProfile profile : profiles) {
            // Same counting pattern as clearListings, but removeAuction also receives the server
            // instance.
            List<Auction> list = data.auctions().getPlayerAuctions(profile.getId());
            for (Auction a : list) {
                if (data.auctions().removeAuction(server, a.id())) total++;
            }
        }
        int removed = total;
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.cleared_auctions", removed), true);
        return total;
    }

    // ── /weltefen admin sim & tax ──────────────────────────────────────────────

    private static int setSimPaused(CommandContext<class_2168> ctx, boolean paused) {
        // The flag is a static runtime field, read back by adminInfo; this method does not write
        // it to config or saved data.
        WELTEFENRuntime.simPaused = paused;
        ctx.getSource().method_9226(() -> ServerLang.chat(ctx.getSource(),
                paused ? "weltefen.cmd.sim_paused" : "weltefen.cmd.sim_resumed"), true);
        return 1;
    }

    private static int setTax(CommandContext<class_2168> ctx) {
        double percent = DoubleArgumentType.getDouble(ctx, "percent");
        // The new rate is set in memory before the save; an exception from SPEC.save() is
        // swallowed, so the value stays in effect even if writing the file fails.
        WELTEFENConfig.CONFIG.marketTaxPercent.set(percent);
        try { WELTEFENConfig.SPEC.save(); } catch (Exception ignored) {}
        ctx.getSource().method_9226(() -> ServerLang.chat(ctx.getSource(),
                "weltefen.cmd.tax_set", percent), true);
        return 1;
    }

    private static int setAuctionTax(CommandContext<class_2168> ctx) {
        double percent = DoubleArgumentType.getDouble(ctx, "percent");
        // Same pattern as setTax, but for the auction tax key.
        WELTEFENConfig.CONFIG.auctionTaxPercent.set(percent);
        try { WELTEFENConfig.SPEC.save(); } catch (Exception ignored) {}
        ctx.getSource().method_9226(() -> ServerLang.chat(ctx.getSource(),
                "weltefen.cmd.tax_auction_set", percent), true);
        return 1;
    }

    /**
     * Réponse au terminal de paiement (bouton cliquable du chat).
     */
    private static int terminalAnswer(CommandContext<class_2168> ctx, boolean accept)
            throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 player = src.method_9207();
        UUID id;
        try {
            // The id is a plain string argument, so it is parsed here; a malformed UUID gets the
            // unknown_request reply instead of a syntax error.
            id = UUID.fromString(StringArgumentType.getString(ctx, "id"));
        } catch (IllegalArgumentException e) {
            src.method_9213(ServerLang.chat(src, "weltefen.terminal.unknown_request"));
            return 0;
        }
        if (accept) {
            // confirm's boolean becomes 1 or 0, while decline always yields 1 whatever its
            // outcome.
            return PaymentRequests.confirm(player, id) ? 1 : 0;
        }
        PaymentRequests.decline(player, id);
        return 1;
    }

    private static int setTerminalRate(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        double chips = DoubleArgumentType.getDouble(ctx, "chips");
        // Stored as a double and saved with the same swallowed-exception pattern as the tax
        // setters.
        WELTEFENConfig.CONFIG.terminalChipsPerCoin.set(chips);
        try { WELTEFENConfig.SPEC.save(); } catch (Exception ignored) {}
        // The change is logged with the rate and the source's name, which the tax and daily
        // setters do not do.
        WELTEFENLog.event("TERMINAL_RATE").dec("chips", chips).str("by", src.method_9214()).emit();
        // Locale.ROOT fixes the decimal point whatever the server locale: a rate of 2.5 is shown
        // as "2.5000".
        src.method_9226(() -> ServerLang.chat(src, "weltefen.terminal.rate_set",
                String.format(Locale.ROOT, "%.4f", chips)), true);
        return 1;
    }

    private static int seedPool(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        WELTEFENSavedData data = data(src);
        long cents = Monascales.toCents(DoubleArgumentType.getDouble(ctx, "amount"));
        // The signed cents are added, so a negative amount lowers the pool.
        data.trading().addToPool(cents);
        // The pool is read back after the change, and the reply shows the new total rather than
        // the delta.
        long pool = data.trading().tradingPool();
        WELTEFENLog.event("ADMIN_POOL").num("delta", cents).num("poolAfter", pool)
                .str("by", src.method_9214()).emit();
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.pool_set",
                Monascales.formatWithSymbol(pool)), true);
        return 1;
    }

    private static int setDaily(CommandContext<class_2168> ctx) {
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        // Kept as a double in config; the reply converts it with toCents so it prints like other
        // cent amounts.
        WELTEFENConfig.CONFIG.dailyReward.set(amount);
        try { WELTEFENConfig.SPEC.save(); } catch (Exception ignored) {}
        ctx.getSource().method_9226(() -> ServerLang.chat(ctx.getSource(),
                "weltefen.cmd.daily_set", Monascales.formatWithSymbol(Monascales.toCents(amount))), true);
        return 1;
    }

    // ── /weltefen admin info / halt / log ───────────────────────────────────────

    private static int adminInfo(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        WELTEFENSavedData data = data(src);
        // Each line is its own message built from a supplier, and all counters come from local
        // saved data.
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.info_header"), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_listings", data.market().size()), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_auctions", data.auctions().size()), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_positions", data.trading().size()), false);
        // The tax line adds market and auction tax collections into one figure.
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_tax",
                Monascales.formatWithSymbol(data.market().taxCollected() + data.auctions().taxCollected())), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_fees",
                Monascales.formatWithSymbol(data.trading().feesCollected())), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_funding",
                Monascales.formatWithSymbol(data.trading().fundingCollected())), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_pool",
                Monascales.formatWithSymbol(data.trading().tradingPool())), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_blocked",
                data.marketData().blockedImpactCount()), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.info_sim",
                WELTEFENRuntime.simPaused ? "PAUSE" : "ACTIF"), false);
        return 1;
    }

    private static int adminHalt(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        class_3222 p = src.method_9207();
        class_1799 held = p.method_6047();
        if (held.method_7960()) {
            src.method_9213(ServerLang.chat(src, "weltefen.cmd.no_held_item"));
            return 0;
        }
        String key = ItemKeys.of(held);
        // toggleHalt returns the new state, so the same command halts an item and lifts the halt,
        // and the reply reflects which one happened.
        boolean nowHalted = data(src).marketData().toggleHalt(key);
        src.method_9226(() -> ServerLang.chat(src,
                nowHalted ? "weltefen.cmd.halted" : "weltefen.cmd.unhalted", held.method_7964()), true);
        return 1;
    }

    private static int adminAuthority(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        SharedEconomy eco = SharedEconomy.get();
        // Without a shared economy the command replies authority_off through method_9226 and
        // returns 0.
        if (eco == null) {
            src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.authority_off"), false);
            return 0;
        }
        // A market() request probes the authority; the reply arrives asynchronously after the
        // command has already returned 1.
        eco.client().market().thenAccept(res -> {
            if (AuthorityClient.ok(res)) {
                src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.authority_ok",
                        eco.client().serverId()), false);
            } else {
                // The client's lastError is preferred when it is non-empty; otherwise the error
                // key from the response is shown.
                src.method_9213(ServerLang.chat(src, "weltefen.cmd.authority_down",
                        eco.client().lastError().isEmpty()
                                ? AuthorityClient.errorKey(res) : eco.client().lastError()));
            }
        });
        return 1;
    }

    /** Audit de conservation de la monnaie. */
    private static int adminAudit(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        WELTEFENSavedData data = data(src);
        long bal = data.economy().totalBalance();
        long margins = data.trading().lockedMargin();
        long bids = data.auctions().lockedBids();
        long pending = data.mailbox().pendingMoney();
        long pool = data.trading().tradingPool();
        // Money held by players or locked in the systems: balances + margins + bids + pending
        // mail. For example 10000 + 2000 + 500 + 300 gives 12800.
        long total = bal + margins + bids + pending;
        // The pool is kept out of total and printed separately, and sinks adds up the four
        // collected fee and tax counters.
        long sinks = data.market().taxCollected() + data.auctions().taxCollected()
                + data.trading().feesCollected() + data.trading().fundingCollected();
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.audit_header"), false);
        // The audit reads only local saved data, whatever the SharedEconomy state.
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_accounts", data.economy().accountCount()), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_balance", Monascales.formatWithSymbol(bal)), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_margins", Monascales.formatWithSymbol(margins)), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_bids", Monascales.formatWithSymbol(bids)), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_pending", Monascales.formatWithSymbol(pending)), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_total", Monascales.formatWithSymbol(total)), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_pool", Monascales.formatWithSymbol(pool)), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.audit_sinks", Monascales.formatWithSymbol(sinks)), false);
        return 1;
    }

    private static int adminLog(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Instantané de l'état, puis écriture du journal.
        WELTEFENLog.snapshot(data(src));
        WELTEFENLog.flush();
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.log_flushed", WELTEFENLog.path()), false);
        return 1;
    }

    private static int help(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        src.method_9226(() -> ServerLang.chat(src, "weltefen.cmd.help_header"), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.help_shop"), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.help_balance"), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.help_pay"), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.help_sell"), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.help_claim"), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.help_price"), false);
        // The admin line appears only when the source passes the same method_9259(2) check that
        // gates the admin branch.
        if (src.method_9259(2)) src.method_9226(() -> ServerLang.line(src, "weltefen.cmd.help_admin"), false);
        return 1;
    }
}

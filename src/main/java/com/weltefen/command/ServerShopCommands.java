/*
 * Builds the Brigadier tree for the shop command group and implements each branch as a static
 * handler. Each handler reads its arguments, resolves the saved data and its shop manager from the
 * command source, and reports through localized chat lines. Item branches pass either a registry
 * id or the held item's key into shared handlers. The per-field setters look the entry up with
 * require, change it, then write it back with put. Handlers return 1 on success and 0 on failure,
 * except list, which returns the number of rows shown.
 */
package com.weltefen.command;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.lang.ServerLang;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.servershop.ServerShopCategory;
import com.weltefen.servershop.ServerShopEntry;
import com.weltefen.servershop.ServerShopManager;
import com.weltefen.trading.MarketIndex;
import com.weltefen.util.BaseValues;
import com.weltefen.util.ChatStyle;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.Monascales;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2232;
import net.minecraft.class_3222;

/**
 * Group {@code shop} — the ops face of the catalogue:
 *
 * <pre>
 *  shop seed                                 one-time vanilla import
 *  shop list [category]                      readable table of all items
 *  shop info   &lt;item&gt;                         every field + live quote
 *  shop infoheld                             same, for the held item
 *  shop add    &lt;item&gt; [category]              list an item (auto price)
 *  shop addheld [category]                   list the held item
 *  shop remove  &lt;item&gt;                        delist
 *  shop removeheld
 *  shop set &lt;item&gt; &lt;field&gt; &lt;value&gt;          tune any field
 *  shop set &lt;item&gt; category &lt;id&gt;             retag
 *  shop servercap &lt;coins&gt;
 *  shop serverpercent &lt;percent&gt;
 *  shop resetday
 *  shop calibrate [apply]
 * </pre>
 *
 * Item args are registry ids.
 */
public final class ServerShopCommands {
    private ServerShopCommands() { }

    /**
     * Each item branch turns its registry id argument into a string key with toString, while the
     * held variants pass heldKey's result, which may be null; add, remove and require each reject
     * a null key with the no_held message. The set branch shares one item argument across every
     * field literal, and the field builders read that same "item" argument when they execute, so
     * they must stay attached beneath it.
     */
    public static LiteralArgumentBuilder<class_2168> build() {
        return class_2170.method_9247("shop")
                .then(class_2170.method_9247("seed")
                        .executes(ServerShopCommands::seed))
                .then(class_2170.method_9247("list")
                        .executes(c -> list(c, null))
                        .then(class_2170.method_9244("category", StringArgumentType.word())
                                .executes(c -> list(c, ServerShopCategory.of(StringArgumentType.getString(c, "category"))))))
                .then(class_2170.method_9247("info")
                        .then(class_2170.method_9244("item", class_2232.method_9441())
                                .executes(c -> info(c, class_2232.method_9443(c, "item").toString()))))
                .then(class_2170.method_9247("infoheld")
                        .executes(c -> info(c, heldKey(c))))
                .then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("item", class_2232.method_9441())
                                .executes(c -> add(c, class_2232.method_9443(c, "item").toString(), null))
                                .then(class_2170.method_9244("category", StringArgumentType.word())
                                        .executes(c -> add(c, class_2232.method_9443(c, "item").toString(),
                                                StringArgumentType.getString(c, "category"))))))
                .then(class_2170.method_9247("addheld")
                        .executes(c -> add(c, heldKey(c), null))
                        .then(class_2170.method_9244("category", StringArgumentType.word())
                                .executes(c -> add(c, heldKey(c), StringArgumentType.getString(c, "category")))))
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("item", class_2232.method_9441())
                                .executes(c -> remove(c, class_2232.method_9443(c, "item").toString()))))
                .then(class_2170.method_9247("removeheld")
                        .executes(c -> remove(c, heldKey(c))))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("item", class_2232.method_9441())
                                .then(numeric("spread", true))
                                .then(numeric("depth", true))
                                .then(integer("demand"))
                                .then(integer("perplayer"))
                                .then(integer("stock"))
                                .then(bool("buys"))
                                .then(bool("sells"))
                                .then(class_2170.method_9247("category")
                                        .then(class_2170.method_9244("value", StringArgumentType.word())
                                                .executes(c -> setCategory(c, class_2232.method_9443(c, "item").toString(),
                                                        StringArgumentType.getString(c, "value")))))))
                .then(class_2170.method_9247("servercap")
                        .then(class_2170.method_9244("coins", DoubleArgumentType.doubleArg(0.0))
                                .executes(ServerShopCommands::setServerCap)))
                .then(class_2170.method_9247("serverpercent")
                        .then(class_2170.method_9244("percent", DoubleArgumentType.doubleArg(0.0, 100.0))
                                .executes(ServerShopCommands::setServerPercent)))
                .then(class_2170.method_9247("resetday")
                        .executes(ServerShopCommands::resetDay))
                .then(class_2170.method_9247("calibrate")
                        .executes(c -> calibrate(c, false))
                        .then(class_2170.method_9247("apply").executes(c -> calibrate(c, true))));
    }

    /**
     * {@code /shop calibrate}: measure the actual money in circulation and
     * propose per-item demand so the whole catalogue can absorb roughly as
     * much of it as the daily budget allows. Report-only unless
     * {@code apply} is given — ops see the proposed diff first.
     *
     * <p>The budget is spread over the catalogue by price: cheap items get
     * more units than expensive ones.
     */
    private static int calibrate(CommandContext<class_2168> c, boolean apply) {
        class_2168 src = c.getSource();
        var d = data(src);
        ServerShopManager m = shop(src);
        long now = System.currentTimeMillis();
        // The same timestamp is used for the rollover and for every price quote below, so all rows
        // are computed against one moment.
        m.rollover(now);

        long supply = d.economy().totalBalance();
        // Clamped to at least one so the average below cannot divide by zero when there are no
        // accounts; the division is integer, so 10 across 3 accounts averages 3.
        int accounts = Math.max(1, d.economy().accountCount());
        // Average balance per account
        long average = supply / accounts;

        // Also clamped to one, keeping budgetPerItem finite on an empty catalogue, where the loop
        // below simply runs zero times.
        int items = Math.max(1, m.size());
        double percent = WELTEFENConfig.CONFIG.shopDailyBudgetPercent.get();
        // Daily budget in whole coins
        double dailyBudget = Math.max(Monascales.toMonascales(supply) * (percent / 100.0),
                WELTEFENConfig.CONFIG.shopServerDailyCoins.get());
        // The larger of the percentage share and the fixed coin floor wins: with 100000 coins in
        // circulation at 5 percent the share is 5000, which beats a floor of 2000; spread over 200
        // items that gives 25 coins of budget per item.
        double budgetPerItem = dailyBudget / items;
        // Only displayed here; a value of zero or below prints as a dash.
        long cap = ServerShopManager.earningsCapCents();

        src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.cal_head"), false);
        src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.cal_supply",
                Monascales.formatWithSymbol(supply), accounts, Monascales.formatWithSymbol(average)), false);
        src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.cal_budget",
                items, String.format(Locale.ROOT, "%.0f", budgetPerItem)), false);
        src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.cal_cap",
                cap <= 0 ? "-" : Monascales.formatWithSymbol(cap),
                String.format(Locale.ROOT, "%.1f%%", percent)), false);

        int changed = 0;
        for (ServerShopEntry e : m.all()) {
            double price = Monascales.toMonascales(m.sellToPlayerCents(e, now));
            // Units are budget divided by the current sell price, with prices under 0.25 coins
            // treated as 0.25 so very cheap items do not get huge counts: at 25 coins per item, a
            // 0.10 item gets 25/0.25 = 100 units and a 2.00 item gets 12.5, rounded to 13.
            int suggested = (int) Math.round(budgetPerItem / Math.max(0.25, price));
            // Clamp to 1..4096
            suggested = Math.max(1, Math.min(4096, suggested));
            // Integer test for a change of at most a quarter of the current demand: from 100, a
            // suggestion of 120 differs by 20, and 80 <= 100 skips it, while 130 gives 120 > 100
            // and is reported. A current demand of 0 is never skipped, since suggestions are at
            // least 1.
            if (Math.abs(suggested - e.dailyDemand()) * 4 <= e.dailyDemand()) {
                continue; // within 25%, not worth touching
            }
            // Counted in both modes, so the footer of a dry run states how many entries apply
            // would change.
            changed++;
            // An effectively final copy is needed for the deferred message lambda.
            int fs = suggested;
            src.method_9226(() -> ChatStyle.body("  " + e.itemKey() + " : "
                    + e.dailyDemand() + " -> " + fs), false);
            if (apply) {
                e.setDailyDemand(suggested);
                // The personal quota rides along at a third of the server's,
                // the stock at half.
                e.setPerPlayerDaily(Math.max(1, suggested / 3));
                // Integer division floors, so a suggestion of 13 gives a quota of 4 and a stock of
                // 6, and a suggestion of 1 would give 0 for both without the lift to 1.
                e.setDailyStock(Math.max(1, suggested / 2));
                // Writes the changed entry back through the manager, as every setter handler in
                // this class does after changing an entry.
                m.put(e);
            }
        }
        // Copied into an effectively final local because the message lambdas below capture it.
        int fchanged = changed;
        if (apply) {
            // Only an applied calibration is logged and reported with the flag set to true; a dry
            // run reports with false and logs nothing.
            WELTEFENLog.event("SHOP_CALIBRATE").num("items", fchanged).str("by", src.method_9214()).emit();
            src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.cal_applied", fchanged), true);
        } else {
            src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.cal_footer", fchanged), false);
        }
        return 1;
    }

    // ---- argument builders ----

    private static LiteralArgumentBuilder<class_2168> numeric(String field, boolean fraction) {
        // The field literal is followed by a double value argument. With fraction true the
        // accepted range is 0.0 to 0.9, otherwise 0.0 up to Double.MAX_VALUE; the field name
        // itself goes to setNumeric, which picks the setter from it.
        return class_2170.method_9247(field)
                .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(0.0, fraction ? 0.9 : Double.MAX_VALUE))
                        .executes(c -> setNumeric(c, class_2232.method_9443(c, "item").toString(),
                                field, DoubleArgumentType.getDouble(c, "value"))));
    }

    private static LiteralArgumentBuilder<class_2168> integer(String field) {
        // Negative values are rejected by the argument type before setInteger runs, so only counts
        // of 0 and upward reach the entry.
        return class_2170.method_9247(field)
                .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                        .executes(c -> setInteger(c, class_2232.method_9443(c, "item").toString(),
                                field, IntegerArgumentType.getInteger(c, "value"))));
    }

    private static LiteralArgumentBuilder<class_2168> bool(String field) {
        // Accepts true or false and forwards the field literal to setBool, which chooses the flag
        // from it.
        return class_2170.method_9247(field)
                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                        .executes(c -> setBool(c, class_2232.method_9443(c, "item").toString(),
                                field, BoolArgumentType.getBool(c, "value"))));
    }

    // ---- helpers ----

    private static WELTEFENSavedData data(class_2168 src) {
        // Every handler resolves the saved data afresh from the source rather than holding it in a
        // field, so the class keeps no state between commands.
        return WELTEFENSavedData.get(src.method_9211());
    }

    private static ServerShopManager shop(class_2168 src) {
        return data(src).serverShop();
    }

    private static String heldKey(CommandContext<class_2168> c) {
        // Returns null when method_9207 throws CommandSyntaxException or when method_7960 on the
        // held stack is true; callers treat null as the no_held case instead of letting an
        // exception end the command.
        try {
            class_3222 p = c.getSource().method_9207();
            class_1799 held = p.method_6047();
            return held.method_7960() ? null : ItemKeys.of(held);
        } catch (CommandSyntaxException e) {
            return null;
        }
    }

    private static int fail(class_2168 src, String key, Object... args) {
        // Sends the localized message through method_9213 and returns 0, the result every failing
        // handler passes back to Brigadier.
        src.method_9213(ServerLang.chat(src, key, args));
        return 0;
    }

    private static int ok(class_2168 src, String key, Object... args) {
        // The message is built lazily through a supplier and sent with the flag set to true;
        // returns 1.
        src.method_9226(() -> ServerLang.chat(src, key, args), true);
        return 1;
    }

    private static ServerShopEntry require(class_2168 src, String itemKey) {
        // A null key means heldKey found nothing, so no_held is reported; otherwise a missing
        // entry reports absent. Both paths send their message and return null, so callers return 0
        // without sending another.
        if (itemKey == null) {
            fail(src, "weltefen.shop.cmd.no_held");
            return null;
        }
        ServerShopEntry e = shop(src).entry(itemKey);
        if (e == null) {
            fail(src, "weltefen.shop.cmd.absent", itemKey);
        }
        return e;
    }

    // ---- commands ----

    /** {@code /shop seed}: fill the empty catalogue from vanilla. */
    private static int seed(CommandContext<class_2168> c) {
        class_2168 src = c.getSource();
        // seedFromVanilla returns how many entries it added; zero is reported as a failure that
        // shows the current catalogue size, and nothing is logged.
        int added = shop(src).seedFromVanilla();
        if (added == 0) {
            return fail(src, "weltefen.shop.cmd.seed_not_empty", shop(src).size());
        }
        WELTEFENLog.event("SHOP_ADMIN_SEED").num("items", added).str("by", src.method_9214()).emit();
        return ok(src, "weltefen.shop.cmd.seeded", added);
    }

    /** {@code /shop list [category]}: compact readable table. */
    private static int list(CommandContext<class_2168> c, ServerShopCategory filter) {
        class_2168 src = c.getSource();
        ServerShopManager m = shop(src);
        long now = System.currentTimeMillis();
        m.rollover(now);
        int shown = 0;
        for (ServerShopEntry e : m.all()) {
            if (filter != null && e.category() != filter) {
                continue;
            }
            // The check runs before the increment, so at most 40 rows print and the truncation
            // notice appears only when a 41st matching entry exists; entries filtered out by
            // category do not count.
            if (shown >= 40) {
                src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.list_truncated"), false);
                break;
            }
            shown++;
            // Each row reads: key, category id, the price paid to players, the price charged to
            // players, then bought/demand and sold/stock for today. The buy quote takes today's
            // bought count as an input.
            String line = e.itemKey()
                    + "  [" + e.category().id() + "]"
                    + "  " + Monascales.formatWithSymbol(m.buyFromPlayerCents(e, now, m.boughtToday(e.itemKey()))) + " / "
                    + Monascales.formatWithSymbol(m.sellToPlayerCents(e, now))
                    + "  " + m.boughtToday(e.itemKey()) + "/" + e.dailyDemand()
                    + "  " + m.soldToday(e.itemKey()) + "/" + e.dailyStock();
            src.method_9226(() -> ChatStyle.body(line), false);
        }
        // total is both the footer's shown count and the command's return value, so a category
        // with no entries returns 0, while the footer's second number counts the whole catalogue.
        final int total = shown;
        src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.list_footer", total, m.size()), false);
        return total;
    }

    /** {@code /shop info}: everything a tuner needs, in one block. */
    private static int info(CommandContext<class_2168> c, String itemKey) {
        class_2168 src = c.getSource();
        ServerShopEntry e = require(src, itemKey);
        if (e == null) {
            return 0;
        }
        ServerShopManager m = shop(src);
        long now = System.currentTimeMillis();
        m.rollover(now);
        src.method_9226(() -> ServerLang.chat(src, "weltefen.shop.cmd.info_head",
                e.itemKey(), e.category().id()), false);
        // Spread and depth are fractions shown as whole percentages, so a spread of 0.15 prints as
        // 15%.
        src.method_9226(() -> ServerLang.line(src, "weltefen.shop.cmd.info_prices",
                Monascales.formatWithSymbol(m.buyFromPlayerCents(e, now, m.boughtToday(e.itemKey()))),
                Monascales.formatWithSymbol(m.sellToPlayerCents(e, now)),
                String.format(Locale.ROOT, "%.0f%%", e.spread() * 100.0)), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.shop.cmd.info_quota",
                m.boughtToday(e.itemKey()), e.dailyDemand(), e.perPlayerDaily(),
                m.soldToday(e.itemKey()), e.dailyStock()), false);
        src.method_9226(() -> ServerLang.line(src, "weltefen.shop.cmd.info_flags",
                String.format(Locale.ROOT, "%.0f%%", e.depth() * 100.0),
                e.buysFromPlayers(), e.sellsToPlayers()), false);
        return 1;
    }

    private static int add(CommandContext<class_2168> c, String itemKey, String category) {
        class_2168 src = c.getSource();
        // Checks run in order: no held item, key not a valid item, already listed; each fails
        // before anything is stored or logged.
        if (itemKey == null) {
            return fail(src, "weltefen.shop.cmd.no_held");
        }
        if (!ItemKeys.isValid(itemKey)) {
            return fail(src, "weltefen.shop.unknown_item", itemKey);
        }
        ServerShopManager m = shop(src);
        if (m.contains(itemKey)) {
            return fail(src, "weltefen.shop.cmd.already", itemKey);
        }
        // Price anchor: the market index price if known, else the base value table
        MarketIndex idx = data(src).marketData().peek(itemKey);
        // A market index entry takes priority; only when peek returns null does the base value
        // table supply the anchor passed to defaultEntryFor.
        double base = idx != null ? idx.price() : BaseValues.basePriceFor(itemKey);
        ServerShopEntry e = ServerShopManager.defaultEntryFor(itemKey, base);
        // Without a category argument the entry keeps the category defaultEntryFor gave it; the
        // reply reports the default entry's demand and stock.
        if (category != null) {
            e.setCategory(ServerShopCategory.of(category));
        }
        m.put(e);
        WELTEFENLog.event("SHOP_ADMIN_ADD").str("item", itemKey).str("cat", e.category().id())
                .str("by", src.method_9214()).emit();
        return ok(src, "weltefen.shop.cmd.added", itemKey, e.category().id(),
                e.dailyDemand(), e.dailyStock());
    }

    private static int remove(CommandContext<class_2168> c, String itemKey) {
        class_2168 src = c.getSource();
        if (itemKey == null) {
            return fail(src, "weltefen.shop.cmd.no_held");
        }
        // The boolean from remove doubles as the existence check, so no separate lookup is needed;
        // a false result reports absent and nothing is logged.
        if (!shop(src).remove(itemKey)) {
            return fail(src, "weltefen.shop.cmd.absent", itemKey);
        }
        WELTEFENLog.event("SHOP_ADMIN_REMOVE").str("item", itemKey).str("by", src.method_9214()).emit();
        return ok(src, "weltefen.shop.cmd.removed", itemKey);
    }

    private static int setNumeric(CommandContext<class_2168> c, String itemKey, String field, double value) {
        class_2168 src = c.getSource();
        ServerShopEntry e = require(src, itemKey);
        if (e == null) {
            return 0;
        }
        // Any field other than spread sets depth; spread and depth are the two literals build
        // registers for this handler.
        if (field.equals("spread")) {
            e.setSpread(value);
        } else {
            e.setDepth(value);
        }
        shop(src).put(e);
        // The value is echoed as a percentage, so 0.25 shows as 25%.
        return ok(src, "weltefen.shop.cmd.set", itemKey, field,
                String.format(Locale.ROOT, "%.0f%%", value * 100.0));
    }

    private static int setInteger(CommandContext<class_2168> c, String itemKey, String field, int value) {
        class_2168 src = c.getSource();
        ServerShopEntry e = require(src, itemKey);
        if (e == null) {
            return 0;
        }
        // demand and perplayer are matched by name; stock, the remaining registered literal, falls
        // to the default branch.
        switch (field) {
            case "demand" -> e.setDailyDemand(value);
            case "perplayer" -> e.setPerPlayerDaily(value);
            default -> e.setDailyStock(value);
        }
        shop(src).put(e);
        return ok(src, "weltefen.shop.cmd.set", itemKey, field, String.valueOf(value));
    }

    private static int setBool(CommandContext<class_2168> c, String itemKey, String field, boolean value) {
        class_2168 src = c.getSource();
        ServerShopEntry e = require(src, itemKey);
        if (e == null) {
            return 0;
        }
        // Any field other than buys sets the sells flag; buys and sells are the two literals
        // registered for this handler.
        if (field.equals("buys")) {
            e.setBuysFromPlayers(value);
        } else {
            e.setSellsToPlayers(value);
        }
        shop(src).put(e);
        return ok(src, "weltefen.shop.cmd.set", itemKey, field, String.valueOf(value));
    }

    private static int setCategory(CommandContext<class_2168> c, String itemKey, String value) {
        class_2168 src = c.getSource();
        ServerShopEntry e = require(src, itemKey);
        if (e == null) {
            return 0;
        }
        // The stored category's id is echoed rather than the typed string, so the reply shows what
        // ServerShopCategory.of made of the input.
        e.setCategory(ServerShopCategory.of(value));
        shop(src).put(e);
        return ok(src, "weltefen.shop.cmd.set", itemKey, "category", e.category().id());
    }

    /**
     * {@code /shop servercap <coins>}: sets the server-wide daily amount in
     * coins, saves the config and reports the cap now in force.
     */
    private static int setServerCap(CommandContext<class_2168> c) {
        class_2168 src = c.getSource();
        double coins = DoubleArgumentType.getDouble(c, "coins");
        WELTEFENConfig.CONFIG.shopServerDailyCoins.set(coins);
        try {
            WELTEFENConfig.SPEC.save();
        } catch (Exception ignored) {
            // A failed save is ignored; the value is already set in memory
        }
        WELTEFENLog.event("SHOP_ADMIN_SERVERCAP").dec("coins", coins).str("by", src.method_9214()).emit();
        // Read after the config update; zero or below prints as a dash, as does a coin amount of
        // 0.
        long enVigueur = shop(src).serverCapToday();
        return ok(src, "weltefen.shop.cmd.servercap_set",
                coins <= 0 ? "-" : Monascales.formatWithSymbol(Monascales.toCents(coins)),
                enVigueur <= 0 ? "-" : Monascales.formatWithSymbol(enVigueur));
    }

    /**
     * {@code /shop serverpercent <percent>}: sets the server-wide daily
     * amount as a share of the money in circulation, saves the config and
     * reports the resulting share and the cap now in force.
     */
    private static int setServerPercent(CommandContext<class_2168> c) {
        class_2168 src = c.getSource();
        double percent = DoubleArgumentType.getDouble(c, "percent");
        WELTEFENConfig.CONFIG.shopServerDailyPercent.set(percent);
        try {
            WELTEFENConfig.SPEC.save();
        } catch (Exception ignored) {
            // A failed save is ignored; the value is already set in memory
        }
        WELTEFENLog.event("SHOP_ADMIN_SERVERPERCENT").dec("percent", percent).str("by", src.method_9214()).emit();

        // Previewed against the supply right now, so the operator sees the
        // effect of the number they just typed.
        long supply = data(src).economy().totalBalance();
        // The share stays in the same units as the balance total and is rounded: a total of
        // 1000000 at 2.5 percent gives 25000. A percent of 0 shows a dash instead of the share.
        long share = Math.round(supply * (percent / 100.0));
        long enVigueur = shop(src).serverCapToday();
        return ok(src, "weltefen.shop.cmd.serverpercent_set",
                String.format(Locale.ROOT, "%.1f", percent),
                percent <= 0 ? "-" : Monascales.formatWithSymbol(share),
                enVigueur <= 0 ? "-" : Monascales.formatWithSymbol(enVigueur));
    }

    /** {@code /shop resetday}: start a new shop day immediately. */
    private static int resetDay(CommandContext<class_2168> c) {
        class_2168 src = c.getSource();
        ServerShopManager m = shop(src);
        // forceNewDay receives the current time directly, without the rollover call that the
        // reading commands make first.
        m.forceNewDay(System.currentTimeMillis());
        WELTEFENLog.event("SHOP_ADMIN_RESET").str("by", src.method_9214()).emit();
        return ok(src, "weltefen.shop.cmd.day_reset");
    }
}

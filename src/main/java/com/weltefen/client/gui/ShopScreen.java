package com.weltefen.client.gui;

import com.weltefen.client.ClientActions;
import com.weltefen.client.ClientLang;
import com.weltefen.client.ClientShopState;
import com.weltefen.client.data.ClientShopData;
import com.weltefen.leaderboard.Leaderboards;
import com.weltefen.market.SortFilter;
import com.weltefen.stats.PlayerStats;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.Monascales;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Single main screen of WELTEFEN.
 *
 * One window holds every feature: the market, the admin shop, the auctions,
 * the trading terminal, the player's stats and the leaderboard. A row of pixel
 * tabs runs along the top and only the active one is drawn. The window resizes
 * to the active tab — the grid tabs use a compact frame (scaled up while it
 * fits), while Trading and Stats keep a roomier size. A small ◄ left of the
 * title returns to the menu when ShopScreen was opened from it.
 */
public final class ShopScreen extends class_437 {

    // ========================= tabs =========================

    private enum Tab { MARKET, SHOP, AUCTION, TRADING, STATS, LEADERBOARD }

    private static final String[] TAB_KEYS = {
        "weltefen.gui.tab.market",
        "weltefen.gui.tab.shop",
        "weltefen.gui.tab.auction",
        "weltefen.gui.tab.trading",
        "weltefen.gui.tab.stats",
        "weltefen.gui.tab.leaderboard"
    };

    /** Tab header icons, one per tab. */
    private static final class_1792[] TAB_ICONS = {
        class_1802.field_8687,
        class_1802.field_8106,
        class_1802.field_16315,
        class_1802.field_27070,
        class_1802.field_8529,
        class_1802.field_8695
    };

    // ========================= geometry =========================

    private int W = 360;
    /** Zoom factor: the grid panels are drawn at (W x H) and scaled up when the
     *  window is large, so they keep a crisp, proportional size. 1.0 means
     *  1 panel pixel = 1 screen pixel. Applied by wrapping the content in a
     *  pose push/pop. */
    private float uiScale = 1f;
    /** Item tooltip deferred until the very end of the frame, drawn in the
     *  UNSCALED screen space so it is not affected by uiScale. */
    private List<class_2561> pendingTip;
    private int H = 288;
    private static final int ROW_H = 20;
    /** Compact rows for the Trading quote list. */
    private static final int QUOTE_ROW_H = 18;
    private static final int MARKET_ROWS = 7;   // 7 * 20 + 8 = 148 px list
    private static final int SHOP_ROWS = 6;
    private static final int AUCTION_ROWS = 5;  // 5 * 20 + 8 = 108 px list
    /** Quote rows visible at once — 6 * 18 + 8 = 116 px. */
    private static final int QUOTE_ROWS = 6;
    private static final int MAIL_ROWS = 4;
    private static final int POS_VISIBLE = 4;

    private static final int TAB_W = 26;
    private static final int TAB_H = 24;

    private int left;
    private int top;

    // ========================= state =========================

    private Tab tab;

    /** Search and filter state for the grid tabs. */
    private String query = "";
    private String shopQuery = "";
    private String shopCategory = "";
    private String shopSelected;
    private int filter = SortFilter.RECENT.ordinal();
    private int scroll = 0;
    private int posScroll = 0; // scroll of the terminal's positions strip
    private class_2561 status = class_2561.method_43473();
    private boolean statusOk = true;
    /** Ticks until the active tab's data is re-requested (every 20 ticks). */
    private int refreshTimer = 0;
    /** Scrollbar drag flags: the quote list and the positions panel. The thumb
     *  follows the mouse while the button stays held. */
    private boolean draggingScroll = false;
    private boolean draggingPosScroll = false;

    // --- Trading ---
    /** Trading sort modes, cycled by clicking the sort button. */
    private enum QuoteSort { VALUE, CHANGE, MY_POSITIONS }
    private QuoteSort quoteSort = QuoteSort.VALUE;
    /** "?" help overlay (Trading). */
    private boolean helpOpen = false;
    /** Open-position detail popup — UUID of the open position, or null. */
    private UUID openPositionDetail = null;
    /** Chart zoom = pixel width of one candle (2..16). */
    private int chartZoom = 4;
    /** Chart pan = candles scrolled back from the live edge (0 = newest). */
    private double chartPan = 0;
    /** Chart drag-to-pan state. */
    private boolean draggingChart = false;
    private double lastDragX = 0;

    // --- Auction ---
    private UUID selectedAuction;

    // --- Trading ---
    private String selectedQuote;
    private boolean isLong = true;
    private int leverage = 1;

    // --- Leaderboard ---
    private int leaderCategory = 0;

    // --- widgets ---
    private class_342 searchBox;
    private class_342 qtyBox;
    private class_342 priceBox;
    private class_342 buyoutBox;
    private class_342 durationBox;
    private class_342 bidBox;
    private class_342 marginBox;

    public ShopScreen(int tabIndex) {
        super(ClientLang.text("weltefen.gui.title"));
        // Out-of-range indices clamp to the nearest tab, so -3 opens MARKET and 99 opens
        // LEADERBOARD.
        this.tab = Tab.values()[Math.max(0, Math.min(tabIndex, Tab.values().length - 1))];
    }

    /** Convenience entry point used by commands and keybindings. */
    public static void open(int tabIndex) {
        class_310 mc = class_310.method_1551();
        ShopScreen next = new ShopScreen(tabIndex);
        // Switching tabs through open() replaces one ShopScreen with another, so the menu origin
        // is carried over from the screen being replaced. Otherwise the ◄ arrow would vanish after
        // the first tab change.
        next.fromMenu = mc.field_1755 instanceof ShopScreen prev ? prev.fromMenu : MenuLink.justLeftMenu();
        mc.method_1507(next);
    }

    // =========================================================
    //                       MENU ROUTING
    // =========================================================

    /** True when ShopScreen was opened from the menu: the ◄ back arrow only
     *  exists in that case. */
    private boolean fromMenu = false;

    private static final int PAD = 12;
    private static final int CTRL_H = 16;

    /** Back-arrow rect, top-left. Visible only when fromMenu. */
    private int[] backRect() { return new int[] {left + 7, top + 5, 14, 14}; }

    @Override
    public void method_25419() {
        // When opened from the menu, closing goes back to the menu instead of dismissing the
        // screen.
        if (fromMenu) MenuLink.reopenMenu(); else super.method_25419();
    }

    public boolean method_25421() {
        return false;
    }

    public void onDataUpdated() {}

    @Override
    public void method_25393() {
        super.method_25393();
        // Polls the server about once a second (every 20 ticks). Each request reuses the current
        // query, filter and page, so the view refreshes in place.
        if (++refreshTimer >= 20) {
            refreshTimer = 0;
            requestDataForTab();
        }
    }

    public void setStatus(boolean ok, class_2561 message) {
        statusOk = ok;
        status = message;
    }

    // ========================= layout =========================

    private int tabRowY() {
        return top + 20;
    }

    private int controlsTop() {
        return top + 50;
    }

    private int listInsetTop() {
        // The Shop tab starts its list 12 px lower than the other tabs.
        return top + (tab == Tab.SHOP ? 84 : 72);
    }

    private int listTop() {
        return listInsetTop() + 4;
    }

    private int quoteListTop() {
        return listInsetTop() + 4;
    }

    private int statusY() {
        // Grid tabs put the status line at a fixed row just above the inventory area. Other tabs
        // put it 14 px above the panel bottom.
        return isGridTab() ? top + 164 : top + H - 14;
    }

    private int rowsHeight(int rows, int rowH) {
        return rows * rowH + 8;
    }

    /** Recessed frame behind the list area of the active tab, or null. */
    private int[] listRect() {
        return switch (tab) {
            case MARKET, SHOP, AUCTION, STATS -> null;
            // The quote frame is 130 px wide and 6 * 18 + 8 = 116 px tall, matching QUOTE_ROWS.
            case TRADING -> new int[] {left + PAD - 4, listInsetTop(), 130, rowsHeight(QUOTE_ROWS, QUOTE_ROW_H)};
            case LEADERBOARD -> new int[] {left + PAD - 4, listInsetTop(), W - 16, top + H - 30 - listInsetTop()};
        };
    }

    private int chartBottom() {
        // Subtracting the 8 px inset margin puts the chart bottom at listInsetTop() + 108, level
        // with the last quote row.
        return listInsetTop() + rowsHeight(QUOTE_ROWS, QUOTE_ROW_H) - 8;
    }

    private int[] sortButtonRect() {
        return new int[] {left + PAD, controlsTop(), 126, 14};
    }

    /** Chart area as {x0, y0, x1, y1}. */
    private int[] chartRect() {
        return new int[] {left + PAD + 130, listInsetTop(), left + W - PAD, chartBottom()};
    }

    private int[] helpButtonRect() {
        return new int[] {left + W - PAD - 14, top + 5, 14, 13};
    }

    // =========================================================
    //                       LIFECYCLE
    // =========================================================

    protected void method_25426() {
        sizeForTab();
        // Scale the grid panels (crisp upscale) when the window is large enough.
        uiScale = isGridTab()
            ? Math.max(1f, Math.min(1.6f,
                Math.min((field_22789 - 16f) / W,
                         (field_22790 - 16f) / H))) : 1f;
        // left and top are in scaled panel space. Dividing the window size by uiScale centres the
        // panel after the pose scale is applied.
        left = (int) ((field_22789 / uiScale - W) / 2f);
        top = (int) ((field_22790 / uiScale - H) / 2f);
        switch (tab) {
            case MARKET -> initGrid();
            case SHOP -> initGrid();
            case AUCTION -> initGrid();
            case TRADING -> initTrading();
            case STATS -> {} // claiming happens from tiles
            case LEADERBOARD -> initLeaderboard();
        }
        requestDataForTab();
    }

    /** Each tab frames only what it needs: the three grid tabs use a compact
     *  box that hugs the 9-column grid, Stats a landscape one, the rest the
     *  roomy default. */
    private void sizeForTab() {
        if (isGridTab()) {
            // These sizes must be set before uiScale and left/top are computed, because both
            // depend on W and H.
            W = 176; H = 271;
        } else if (tab == Tab.STATS) {
            W = 420; H = 162;  // landscape stat cards
        } else {
            W = 360; H = 288;
        }
    }

    private void switchTab(Tab t) {
        boolean wasGrid = isGridTab();
        // Grid selections do not carry across tabs.
        invSelected = -1;
        selectedAuction = null;
        gridScroll = 0;
        priceText = "";
        tab = t;
        scroll = 0;
        posScroll = 0;
        status = class_2561.method_43473();
        helpOpen = false;
        openPositionDetail = null;
        // A grid<->roomy switch resizes the box: replay the entrance animation.
        if (wasGrid != isGridTab()) openedAt = class_156.method_658();
        // Re-runs the layout so the new tab's size, scale and widgets replace the old ones.
        method_41843();
    }

    /** Requests the active tab's data, keeping the current page. */
    private void requestDataForTab() {
        switch (tab) {
            case MARKET -> ClientActions.requestMarket(query, filter, marketPageNum());
            case SHOP -> ClientActions.requestShop(shopQuery, shopCategory, shopPageNum());
            case AUCTION -> ClientActions.requestAuctions(query, auctionPageNum());
            case TRADING -> {
                ClientActions.requestQuotes();
                if (selectedQuote != null) {
                    ClientActions.requestChart(selectedQuote);
                }
            }
            case STATS -> ClientActions.requestStats();
            case LEADERBOARD -> ClientActions.requestLeaderboard(leaderCategory);
        }
    }

    // ========================= market + shop + auction (unified grid) =========================

    private static final String[] SHOP_CATEGORIES = {
        "", "ores", "farming", "food", "building", "mob_drops", "redstone", "misc"
    };

    private static final int GRID_COLS = 9;
    private static final int GRID_ROWS = 4;

    // ========================= trading =========================

    private void initTrading() {
        // This row sits under the chart and positions panel. The leverage label drawn in
        // renderTrading uses the same tradeRowY(), so both must change together.
        int sy = tradeRowY();
        int x = left + PAD;
        int right = left + W - PAD;
        // direction toggle
        method_37063(new UiButton(x, sy, 52, CTRL_H, longShortLabel(),
            b -> { isLong = !isLong; method_41843(); }));
        // leverage stepper
        method_37063(new UiButton(x + 56, sy, 18, CTRL_H,
            class_2561.method_43470("-"),
            b -> { leverage = Math.max(1, leverage - 1); method_41843(); }));
        // The 24 px gap between the − and + buttons holds the "x" + leverage label, centred at x +
        // 87. Only the lower bound of 1 is enforced here.
        method_37063(new UiButton(x + 98, sy, 18, CTRL_H,
            class_2561.method_43470("+"),
            b -> { leverage++; method_41843(); }));
        // margin + open
        marginBox = box(x + 122, sy, 72, "weltefen.gui.margin", marginText, v -> marginText = v);
        method_37063(new UiButton(x + 200, sy, right - (x + 200), CTRL_H,
            ClientLang.text("weltefen.gui.open_position"), b -> doOpenPosition()));
    }

    private int tradeRowY() {
        // chartBottom() + 66. That leaves 15 px for the positions header, 4 rows of 10 px and 11
        // px of spacing before the controls row.
        return chartBottom() + 15 + 4 * 10 + 11; // (chart) + position rows + leverage row
    }

    // ========================= leaderboard =========================

    private void initLeaderboard() {
        method_37063(new UiButton(left + PAD, controlsTop(), 158, CTRL_H,
            leaderLabel(), b -> {
                // Cycles through the leaderboard categories and wraps back to the first one after
                // the last.
                leaderCategory = (leaderCategory + 1) % Leaderboards.Category.values().length;
                ClientActions.requestLeaderboard(leaderCategory);
                method_41843();
            }));
    }

    // =========================================================
    //                    ACTION BUILDERS
    // =========================================================

    private void doBid() {
        if (selectedAuction == null) {
            setStatus(false, ClientLang.text("weltefen.gui.no_selection"));
            return;
        }
        ClientActions.bid(selectedAuction, parseCents(bidBox), query, auctionPageNum());
    }

    private void doBuyout() {
        if (selectedAuction == null) {
            setStatus(false, ClientLang.text("weltefen.gui.no_selection"));
            return;
        }
        ClientActions.buyout(selectedAuction, query, auctionPageNum());
    }

    private void doCancelAuction() {
        if (selectedAuction == null) {
            setStatus(false, ClientLang.text("weltefen.gui.no_selection"));
            return;
        }
        ClientActions.cancelAuction(selectedAuction, query, auctionPageNum());
    }

    private void doOpenPosition() {
        if (selectedQuote == null) {
            setStatus(false, ClientLang.text("weltefen.gui.no_selection"));
            return;
        }
        long margin = parseCents(marginBox);
        // An unparsable margin comes back as 0 from parseCents, so empty or invalid input is
        // rejected here along with non-positive values.
        if (margin <= 0) {
            setStatus(false, ClientLang.text("weltefen.gui.bad_margin"));
            return;
        }
        ClientActions.openPosition(selectedQuote, isLong, leverage, margin);
    }

    // =========================================================
    //                       RENDERING
    // =========================================================

    public void method_25420(class_332 g) {
        g.method_25294(0, 0, field_22789, field_22790, 0xB0000000);
    }

    @Override
    public void method_25394(class_332 g, int realX, int realY, float partialTick) {
        method_25420(g);
        g.method_51448().method_22903();
        // Everything up to the matching pop is drawn in panel space. Mouse coordinates are divided
        // by the same factor so hit tests line up with what is drawn.
        g.method_51448().method_22905(uiScale, uiScale, 1f);
        int mouseX = (int) (realX / uiScale);
        int mouseY = (int) (realY / uiScale);
        pendingTip = null;
        // Entrance animation: the panel eases up from 94% to full size.
        float t = Math.min(1f, (class_156.method_658() - openedAt) / OPEN_MS);
        boolean opening = t < 1f;
        if (opening) {
            float s = 0.94f + 0.06f * easeOut(t);
            g.method_51448().method_22903();
            // Translate, scale, translate back: this scales the panel about its own centre instead
            // of the origin.
            g.method_51448().method_46416(left + W / 2f, top + H / 2f, 0f);
            g.method_51448().method_22905(s, s, 1f);
            g.method_51448().method_46416(-(left + W / 2f), -(top + H / 2f), 0f);
        }
        Ui.panel(g, left, top, W, H);
        // title plate across the panel top
        g.method_25296(left + 3, top + 3, left + W - 3, top + 19, 0x30A463D6, 0x00A463D6);
        // ◄ back arrow (menu-origin only) reads as part of the title line
        int titleX = left + 10;
        if (fromMenu) {
            int[] b = backRect();
            boolean hov = inRect(mouseX, mouseY, b[0], b[1], b[2], b[3]);
            Ui.button(g, b[0], b[1], b[2], b[3], hov, true);
            class_2561 arrow = class_2561.method_43470("◄");
            g.method_51439(field_22793, arrow, b[0] + (b[2] - field_22793.method_27525(arrow)) / 2 + 1,
                b[1] + (b[3] - 9) / 2 + 1, 0xFFF0F0F0, false);
            titleX = left + 26;
        }
        // Title fits the space before the balance figure — never overruns it.
        Ui.label(g, field_22793, Ui.fit(field_22793, ClientLang.text(TAB_KEYS[tab.ordinal()]),
            (isGridTab() ? 80 : W - 140) - (titleX - left - 10)),
            titleX, top + 7, 0xFFF0F0F0);
        // Balance in the title plate, with a brief count-up + colour flash on change.
        drawBalance(g);

        drawTabs(g, mouseX, mouseY);
        drawHelpButton(g, mouseX, mouseY);
        // Content insets: the list areas wear the recessed frame.
        int[] c = listRect();
        if (c != null) {
            Ui.inset(g, c[0], c[1], c[2], c[3]);
            g.method_25296(c[0] + 2, c[1] + 2, c[0] + c[2] - 2, c[1] + 9, 0x48000000, 0x00000000);
        }
        // Widgets receive panel-space mouse coordinates, matching the scaled pose they are drawn
        // under.
        super.method_25394(g, mouseX, mouseY, partialTick); // widgets + children

        switch (tab) {
            case MARKET -> renderGrid(g, mouseX, mouseY);
            case SHOP -> renderGrid(g, mouseX, mouseY);
            case AUCTION -> renderGrid(g, mouseX, mouseY);
            case TRADING -> renderTrading(g, mouseX, mouseY);
            case STATS -> renderStats(g, mouseX, mouseY);
            case LEADERBOARD -> renderLeaderboard(g, mouseX, mouseY);
        }

        renderScrollbar(g);
        renderStatus(g);
        if (helpOpen && hasHelp()) renderHelp(g);
        // Pops are taken in reverse order of the pushes: first the animation transform, then the
        // uiScale transform.
        if (opening) {
            g.method_51448().method_22909();
        }
        g.method_51448().method_22909(); // end uiScale scaling

        // Tooltips last, in raw screen space.
        if (pendingTip != null) g.method_51434(field_22793, pendingTip, realX, realY);
        drawTabTooltip(g, mouseX, mouseY, realX, realY);
    }

    private static float easeOut(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /** Time the current entrance animation started. */
    private long openedAt = class_156.method_658();
    private static final float OPEN_MS = 180f;
    private static final float BALANCE_MS = 400f;
    /** Displayed balance — eases toward {@code ClientShopState.balanceCents}. */
    private double shownBalance = Double.NaN;
    private double balanceFrom = 0;
    private long lastBalance = 0;
    private long balanceChangedAt = 0;
    private boolean balanceRose = true;

    private void drawBalance(class_332 g) {
        long target = ClientShopState.balanceCents;
        long now = class_156.method_658();
        // Gain/loss detection: the target jumped since last frame -> count.
        if (Double.isNaN(shownBalance)) {
            shownBalance = target;
            balanceFrom = target;
            lastBalance = target;
        } else if (target != lastBalance) {
            // The count-up starts from the value currently shown, so a change that arrives
            // mid-animation continues smoothly instead of jumping.
            balanceFrom = shownBalance;
            balanceRose = target > lastBalance;
            balanceChangedAt = now;
            lastBalance = target;
        }
        float p = Math.min(1f, (now - balanceChangedAt) / BALANCE_MS);
        shownBalance = balanceFrom + (target - balanceFrom) * easeOut(p);
        // Once the animation ends, the exact target is shown rather than a rounded double.
        long cents = p >= 1f ? target : Math.round(shownBalance);

        int colour = 0xFFF0F0F0;
        long since = now - balanceChangedAt;
        // balanceChangedAt is 0 until the first real change, so no flash shows when the screen
        // opens. The colour holds for 400 ms, then fades over 500 ms. For example, at 650 ms k =
        // 0.5, halfway between the flash colour and the default.
        if (balanceChangedAt > 0 && since < 900L) {
            // hold green/red through the count-up, then fade back
            float k = since < 400L ? 1f : 1f - (since - 400L) / 500f;
            colour = blend(0xFFF0F0F0, balanceRose ? 0xFF57C46A : 0xFFF8716E, k);
        }
        class_2561 balLabel = ClientLang.text("weltefen.gui.balance_label");
        class_2561 bal = class_2561.method_43470(Monascales.formatWithSymbol(cents));
        int end = hasHelp() ? helpButtonRect()[0] - 8 : left + W - 8;
        int balX = end - field_22793.method_27525(bal);
        Ui.label(g, field_22793, bal, balX, top + 7, colour);
        if (isGridTab()) {
            // grid tabs only show the coin icon next to the figure
            Ui.coin(g, balX - 11, top + 7);
            return;
        }
        int labelX = balX - 4 - field_22793.method_27525(balLabel);
        Ui.label(g, field_22793, balLabel, labelX, top + 7, 0xFFA0A0A0);
        Ui.coin(g, labelX - 11, top + 7);
    }

    /** Linear colour blend, 0xAARRGGBB, k in 0..1; result is opaque. */
    private static int blend(int from, int to, float k) {
        // k is clamped to 0..1. Only the RGB channels are interpolated; alpha is forced to 0xFF.
        k = Math.max(0f, Math.min(1f, k));
        int red = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * k);
        int green = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * k);
        int blue = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * k);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /** Pixel tabs along the top edge; the active one merges with the panel. */
    private void drawTabs(class_332 g, int mouseX, int mouseY) {
        int y = tabRowY();
        for (int i = 0; i < TAB_KEYS.length; i++) {
            // Tabs are 26 px wide with a 1 px gap, so tab i starts at left + 7 + 27 * i. The last
            // tab (i = 5) starts at left + 142. tabAt and drawTabTooltip use the same formula.
            int x = left + 7 + i * (TAB_W + 1);
            boolean selected = Tab.values()[i] == tab;
            Ui.tab(g, x, y, TAB_W, TAB_H, selected);
            // hover plate over idle tabs
            if (!selected && inRect(mouseX, mouseY, x, y, TAB_W, TAB_H)) {
                g.method_25294(x + 2, y + 2, x + TAB_W - 2, y + TAB_H - 1, 0x30F3B23A);
            }
            // The icon sits 2 px higher on the selected tab, so it lines up with the raised tab
            // shape.
            g.method_51445(new class_1799(TAB_ICONS[i]), x + 5, y + (selected ? 3 : 5));
        }
    }

    /** Usage hint shown in each tab's hover tooltip. */
    private static final String[] TAB_COMMANDS = {
        "/weltefen sell <qte> <prix>", "/marche", "/marche", "/weltefen price", "/weltefen claim", "/marche"
    };

    private void drawTabTooltip(class_332 g, int mouseX, int mouseY, int realX, int realY) {
        // No tab tooltip while a modal help/detail card is open.
        if (helpOpen || openPositionDetail != null) return;
        int y = tabRowY();
        for (int i = 0; i < TAB_KEYS.length; i++) {
            int x = left + 7 + i * (TAB_W + 1);
            if (inRect(mouseX, mouseY, x, y, TAB_W, TAB_H)) {
                Ui.tooltip(g, field_22793,
                    ClientLang.text(TAB_KEYS[i]), TAB_COMMANDS[i],
                    ClientLang.text(TAB_KEYS[i] + ".desc").getString(), realX, realY);
                return;
            }
        }
    }

    private Tab tabAt(double mx, double my) {
        int y = tabRowY();
        for (int i = 0; i < TAB_KEYS.length; i++) {
            int x = left + 7 + i * (TAB_W + 1);
            if (inRect(mx, my, x, y, TAB_W, TAB_H)) return Tab.values()[i];
        }
        return null;
    }

    // ========================= help (? overlay) =========================

    /** Only the Trading tab offers the help overlay. */
    private boolean hasHelp() {
        return tab == Tab.TRADING;
    }

    private String helpKey() {
        return switch (tab) {
            case MARKET -> "weltefen.help.market";
            case SHOP -> "weltefen.help.shop";
            case AUCTION -> "weltefen.help.auction";
            case TRADING -> "weltefen.help.trading";
            default -> "";
        };
    }

    private void drawHelpButton(class_332 g, int mouseX, int mouseY) {
        if (!hasHelp()) return;
        int[] r = helpButtonRect();
        boolean hov = inRect(mouseX, mouseY, r[0], r[1], r[2], r[3]);
        Ui.button(g, r[0], r[1], r[2], r[3], hov, true);
        Ui.labelCentered(g, field_22793, class_2561.method_43470("?"), r[0] + r[2] / 2, r[1] + 3, 0xFFF0F0F0);
    }

    private void renderHelp(class_332 g) {
        // A modal card: the panel dims and the card is drawn above it.
        int hx = left + 14, hy = top + 44, hw = W - 28, hh = H - 62;
        // Draws at z = 300 so the card and its dimming cover item icons already drawn in the
        // panel.
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_46416(0f, 0f, 300f);
        g.method_25294(left, top, left + W, top + H, 0xB0000000);
        Ui.panel(g, hx, hy, hw, hh);
        Ui.label(g, field_22793, ClientLang.text("weltefen.help.title_tab",
            ClientLang.text(TAB_KEYS[tab.ordinal()])), hx + 9, hy + 8, 0xFFF0F0F0);
        Ui.divider(g, hx + 9, hy + 20, hw - 18);
        // Help text wrapped to the card width, cut off at the bottom.
        int ly = hy + 26;
        for (class_5481 line : field_22793.method_1728(ClientLang.text(helpKey()), hw - 18)) {
            // Lines stop before the bottom 18 px, which are kept for the close hint. Text that
            // does not fit is silently dropped.
            if (ly > hy + hh - 18) break;
            g.method_51430(field_22793, line, hx + 9, ly, 0xFFA0A0A0, false);
            ly += 10;
        }
        Ui.labelCentered(g, field_22793, ClientLang.text("weltefen.help.close_hint"),
            hx + hw / 2, hy + hh - 12, 0xFF8C7AA3);
        g.method_51452();
        g.method_51448().method_22909();
    }

    // ========================= trading rendering =========================

    /** Draws the highlight plate of a clickable-list row. */
    private void hoverRow(class_332 g, int x0, int x1, int ry, int h) {
        Ui.row(g, x0, x1, ry, h, 0, true);
    }

    /** Quotes in display order: by value, by recent move, or the player's own
     *  positions first. */
    private List<ClientShopData.QuoteView> sortedQuotes() {
        var q = ClientShopState.quotes;
        if (q == null) return List.of();
        List<ClientShopData.QuoteView> list = new ArrayList<>(q.items());
        switch (quoteSort) {
            case VALUE -> list.sort(Comparator
                .comparingLong(ClientShopData.QuoteView::priceCents).reversed());
            case CHANGE -> list.sort(Comparator
                .comparingDouble(ClientShopData.QuoteView::c1h).reversed());
            case MY_POSITIONS -> list.sort(Comparator
                .comparingInt(ClientShopData.QuoteView::myPos).reversed()
                .thenComparing(Comparator
                    .comparingLong(ClientShopData.QuoteView::priceCents).reversed()));
        }
        return list;
    }

    private class_2561 sortLabel() {
        String key = switch (quoteSort) {
            case VALUE -> "weltefen.gui.sort.value";
            case CHANGE -> "weltefen.gui.sort.change";
            case MY_POSITIONS -> "weltefen.gui.sort.mypos";
        };
        return ClientLang.text("weltefen.gui.sort.by", ClientLang.text(key));
    }

    private void renderTrading(class_332 g, int mouseX, int mouseY) {
        int y0 = quoteListTop();
        int listW = 118;

        // Sort button above the list.
        int[] sb = sortButtonRect();
        boolean sortHov = inRect(mouseX, mouseY, sb[0], sb[1], sb[2], sb[3]);
        Ui.button(g, sb[0], sb[1], sb[2], sb[3], sortHov, true);
        g.method_51439(field_22793, sortLabel(), sb[0] + 5, sb[1] + 3,
            sortHov ? 0xFFF0F0F0 : 0xFFA0A0A0, false);

        var quotes = sortedQuotes();
        class_1799 hover = null;         // item icon under the cursor (item tooltip)
        ClientShopData.QuoteView pctHover = null; // quote % under the cursor → change tooltip
        if (ClientShopState.quotes == null) {
            g.method_51439(field_22793, ClientLang.text("weltefen.gui.loading"), left + PAD, y0 + 10, 0xFF8C7AA3, false);
        } else {
            // Clamps scroll so the last page of the list is still full. For example, 10 quotes
            // with 6 rows allows scroll 0..4. The wheel handler only clamps the lower bound and
            // relies on this clamp.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, quotes.size() - QUOTE_ROWS)));
            for (int i = 0; i < QUOTE_ROWS; i++) {
                int idx = i + scroll;
                if (idx >= quotes.size()) break;
                var q = quotes.get(idx);
                int ry = y0 + i * QUOTE_ROW_H;
                // Recessed frame, then a highlight plate on the selected and
                // hovered rows.
                Ui.row(g, left + PAD - 2, left + PAD - 2 + listW, ry, QUOTE_ROW_H - 2, idx, false);
                // selectedQuote may be null. Calling equals on the quote key keeps that case false
                // instead of throwing.
                boolean sel = q.key().equals(selectedQuote);
                boolean hov = inRect(mouseX, mouseY, left + PAD - 2, ry, listW, QUOTE_ROW_H - 2);
                if (sel || hov) hoverRow(g, left + PAD - 2, left + PAD - 2 + listW, ry, QUOTE_ROW_H - 2);
                Ui.slot(g, left + PAD - 2, ry - 1);
                g.method_51427(q.stack(), left + PAD - 1, ry);
                if (hov) Ui.slotHighlight(g, left + PAD - 2, ry - 1);
                g.method_51433(field_22793, Monascales.formatWithSymbol(q.priceCents()),
                    left + PAD + 20, ry + 4, 0xFFF0F0F0, false);
                String ch = String.format(Locale.ROOT, "%+.1f%%", q.c1h() * 100);
                int chX = left + PAD - 2 + listW - field_22793.method_1727(ch) - 3;
                g.method_51433(field_22793, ch, chX, ry + 4, q.c1h() >= 0 ? 0xFF57C46A : 0xFFF8716E, false);
                // Hovering the % opens a popup with the other windows.
                if (inRect(mouseX, mouseY, chX - 3, ry, left + PAD - 2 + listW - (chX - 3), QUOTE_ROW_H - 2)) {
                    pctHover = q;
                }
                // Small badge with the player's position count on this item.
                if (q.myPos() > 0) {
                    String badge = String.valueOf(q.myPos());
                    g.method_51433(field_22793, badge,
                        left + PAD + 14 - field_22793.method_1727(badge), ry + 9, 0xFFA0A0A0, true);
                }
                if (inRect(mouseX, mouseY, left + PAD - 2, ry - 1, 18, 18)) {
                    hover = q.stack();
                }
            }
        }
        // Chart right of the quote list.
        int[] cr = chartRect();
        drawChart(g, cr[0], cr[1], cr[2], cr[3]);
        var c = ClientShopState.chart;

        // Positions panel under the chart, with a "close all" button.
        if (c != null && c.key().equals(selectedQuote)) {
            int ly = cr[3] + 4;
            Ui.label(g, field_22793, ClientLang.text("weltefen.gui.your_positions"), cr[0], ly, 0xFFA0A0A0);
            var positions = c.positions();
            if (positions.isEmpty()) {
                g.method_51439(field_22793, ClientLang.text("weltefen.gui.no_positions"), cr[0], ly + 12, 0xFF8C7AA3, false);
            } else {
                class_2561 ca = ClientLang.text("weltefen.gui.close_all");
                int caw = field_22793.method_27525(ca);
                boolean caHov = inRect(mouseX, mouseY, cr[2] - 10 - caw - 2, ly, caw + 4, 9);
                g.method_51439(field_22793, ca, cr[2] - 10 - caw, ly, caHov ? 0xFFF0F0F0 : 0xFFF8716E, false);
            }
            // Same clamp as the quote list, applied to the 4-row positions strip.
            posScroll = Math.max(0, Math.min(posScroll, Math.max(0, positions.size() - POS_VISIBLE)));
            for (int i = 0; i < POS_VISIBLE; i++) {
                int idx = i + posScroll;
                if (idx >= positions.size()) break;
                var p = positions.get(idx);
                int ry = ly + 11 + i * 10;
                g.method_51433(field_22793, (p.isLong() ? "LONG" : "SHORT") + " x" + p.leverage(),
                    cr[0], ry, 0xFFA0A0A0, false);
                String pnl = signed(p.pnlCents());
                g.method_51433(field_22793, pnl, cr[2] - 10 - field_22793.method_1727(pnl),
                    ry, p.pnlCents() >= 0 ? 0xFF57C46A : 0xFFF8716E, false);
            }
        }

        // Controls row: the leverage indicator between its steppers.
        Ui.labelCentered(g, field_22793,
            class_2561.method_43470("x" + leverage), left + PAD + 87, tradeRowY() + 4, 0xFFF0F0F0);

        if (hover != null) g.method_51446(field_22793, hover, mouseX, mouseY);
        // Change popups are hidden while the position detail is open.
        if (pctHover != null && openPositionDetail == null) drawChangeTooltip(g, pctHover, mouseX, mouseY);
        // The chart's change tooltip only opens over the top 18 px header band of the chart.
        if (c != null && c.key().equals(selectedQuote) && openPositionDetail == null
                && inRect(mouseX, mouseY, cr[0], cr[1], cr[2] - cr[0], 18)) {
            drawChartChangeTooltip(g, c, mouseX, mouseY);
        }
        // Position detail popup — renders last so it overlays everything.
        if (openPositionDetail != null) {
            renderPositionDetail(g, mouseX, mouseY);
        }
    }

    /** Hover popup showing the change windows for a quote (1m / 15m / 1h / 6h / 24h). */
    private void drawChangeTooltip(class_332 g, ClientShopData.QuoteView q, int mouseX, int mouseY) {
        String[] labels = {"1m", "15m", "1h", "6h", "24h"};
        double[] vals = {q.c1m(), q.c15m(), q.c1h(), q.c6h(), q.c24h()};
        List<class_2561> lines = new ArrayList<>(labels.length + 1);
        lines.add(ClientLang.text("weltefen.gui.change_title"));
        for (int i = 0; i < labels.length; i++) {
            lines.add(class_2561.method_43470(labels[i] + "   ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format(Locale.ROOT, "%+.1f%%", vals[i] * 100))
                    .method_27692(vals[i] >= 0 ? class_124.field_1060 : class_124.field_1061)));
        }
        g.method_51434(field_22793, lines, mouseX, mouseY);
    }

    /** Hover popup showing the chart-header windows (1m / 15m / 1h / 6h). */
    private void drawChartChangeTooltip(class_332 g, ClientShopData.Chart c, int mouseX, int mouseY) {
        String[] labels = {"1m", "15m", "1h", "6h"};
        double[] vals = {c.c1m(), c.c15m(), c.c1h(), c.c6h()};
        List<class_2561> lines = new ArrayList<>(labels.length + 1);
        lines.add(ClientLang.text("weltefen.gui.change_title"));
        for (int i = 0; i < labels.length; i++) {
            lines.add(class_2561.method_43470(labels[i] + "   ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format(Locale.ROOT, "%+.1f%%", vals[i] * 100))
                    .method_27692(vals[i] >= 0 ? class_124.field_1060 : class_124.field_1061)));
        }
        g.method_51434(field_22793, lines, mouseX, mouseY);
    }

    // ===== Position detail popup =====

    /** Returns the open position matching openPositionDetail, or null. */
    private ClientShopData.PositionView findOpenPosition() {
        if (openPositionDetail == null) return null;
        var c = ClientShopState.chart;
        if (c == null) return null;
        for (var p : c.positions()) {
            if (p.id().equals(openPositionDetail)) return p;
        }
        return null;
    }

    /** Centred popup rect within the chart area. */
    private int[] positionDetailRect() {
        int[] cr = chartRect();
        // The popup is at most 196 px wide and always at least 2 px narrower than the chart on
        // each side.
        int bw = Math.min(196, cr[2] - cr[0] - 4);
        int bh = 96;
        int cx = (cr[0] + cr[2]) / 2;
        int cy = (cr[1] + cr[3]) / 2;
        return new int[] {cx - bw / 2, cy - bh / 2, bw, bh};
    }

    /** Close button rect inside the popup (at the bottom, full width). */
    private int[] positionCloseBtnRect() {
        int[] r = positionDetailRect();
        return new int[] {r[0] + 9, r[1] + r[3] - 23, r[2] - 18, 16};
    }

    private void renderPositionDetail(class_332 g, int mouseX, int mouseY) {
        var pv = findOpenPosition();
        // If the position disappears from the chart data, the popup closes itself on the next
        // frame.
        if (pv == null) {
            // Position gone (closed externally) — clean up.
            openPositionDetail = null;
            return;
        }
        int[] r = positionDetailRect();
        // Modal: the panel dims behind the popup.
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_46416(0f, 0f, 300f);
        g.method_25294(left, top, left + W, top + H, 0xB0000000);
        Ui.panel(g, r[0], r[1], r[2], r[3]);

        int tx = r[0] + 9;
        int ty = r[1] + 8;
        Ui.label(g, field_22793,
            class_2561.method_43470((pv.isLong() ? "LONG" : "SHORT") + " x" + pv.leverage() + "  ")
                .method_10852(pv.stack().method_7964()), tx, ty,
            pv.isLong() ? 0xFF57C46A : 0xFFF8716E);
        ty += 12;
        Ui.divider(g, tx, ty, r[2] - 18);
        ty += 6;

        g.method_51439(field_22793, ClientLang.text("weltefen.gui.pos.entry",
            Monascales.formatWithSymbol(Monascales.toCents(pv.entry()))),
            tx, ty, 0xFFA0A0A0, false);
        ty += 10;
        g.method_51439(field_22793, ClientLang.text("weltefen.gui.pos.margin",
            Monascales.formatWithSymbol(pv.marginCents())),
            tx, ty, 0xFFA0A0A0, false);
        ty += 10;
        g.method_51439(field_22793, ClientLang.text("weltefen.gui.pos.liq",
            Monascales.formatWithSymbol(Monascales.toCents(pv.liq()))),
            tx, ty, 0xFFA0A0A0, false);
        ty += 10;
        g.method_51439(field_22793, ClientLang.text("weltefen.gui.pos.pnl", signed(pv.pnlCents())),
            tx, ty, pv.pnlCents() >= 0 ? 0xFF57C46A : 0xFFF8716E, false);

        // Close button (full width at bottom of popup).
        int[] cb = positionCloseBtnRect();
        boolean hov = inRect(mouseX, mouseY, cb[0], cb[1], cb[2], cb[3]);
        Ui.button(g, cb[0], cb[1], cb[2], cb[3], hov, true);
        Ui.labelCentered(g, field_22793, ClientLang.text("weltefen.gui.pos.close_btn"),
            cb[0] + cb[2] / 2, cb[1] + 4, 0xFFF0F0F0);

        g.method_51452();
        g.method_51448().method_22909();
    }

    private void drawChart(class_332 g, int px0, int py0, int px1, int py1) {
        // Recessed screen + faint grid + right price axis.
        Ui.inset(g, px0, py0, px1 - px0, py1 - py0);
        var c = ClientShopState.chart;
        if (c == null || c.candles().isEmpty() || selectedQuote == null || !c.key().equals(selectedQuote)) {
            Ui.labelCentered(g, field_22793, ClientLang.text("weltefen.gui.select_item"), (px0 + px1) / 2, (py0 + py1) / 2 - 4, 0xFF8C7AA3);
            return;
        }
        List<ClientShopData.CandleView> candles = c.candles();
        int total = candles.size();
        // Candles are never narrower than 2 px, even if chartZoom were lower.
        int cw = Math.max(2, chartZoom);
        int plotW = px1 - px0 - 8;
        int maxBars = Math.max(1, plotW / cw);
        // Horizontal pan: drag the chart to move back through history.
        int pan = (int) Math.round(chartPan);
        // Pan is clamped so at least one candle stays visible. The clamped value is written back,
        // so dragging past either end does not build up hidden pan that would have to be dragged
        // back.
        pan = Math.max(0, Math.min(pan, Math.max(0, total - 1)));
        chartPan = pan;
        int end = total - pan;              // exclusive end of the window
        // Worked example: 100 candles, pan 10 and room for 50 bars gives end = 90 and from = 40.
        int from = Math.max(0, end - maxBars);

        // Window min/max → scaling.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = from; i < end; i++) {
            min = Math.min(min, candles.get(i).l());
            max = Math.max(max, candles.get(i).h());
        }
        // A flat window (all highs equal to all lows) gets a range of 1, which avoids dividing by
        // zero.
        if (max <= min) max = min + 1;
        double range = max - min;
        int base = py1 - 6;
        // The top 26 px of the chart are kept for the price, change and high labels.
        int plotH = base - (py0 + 26); // top band for labels

        // Faint grid behind the candles.
        for (int k = 1; k <= 3; k++) {
            int gy = base - plotH * k / 4;
            for (int dx = px0 + 4; dx < px1 - 4; dx += 3) {
                g.method_25294(dx, gy, dx + 1, gy + 1, 0xFF56416F);
            }
        }
        // Candles + wicks, newest at the right edge.
        int lastX = px0 + 4;
        for (int i = from; i < end; i++) {
            ClientShopData.CandleView cd = candles.get(i);
            int x = px0 + 4 + (i - from) * cw;
            lastX = x;
            int yHigh = (int) (base - (cd.h() - min) / range * plotH);
            int yLow = (int) (base - (cd.l() - min) / range * plotH);
            int yOpen = (int) (base - (cd.o() - min) / range * plotH);
            int yClose = (int) (base - (cd.c() - min) / range * plotH);
            boolean up = cd.c() >= cd.o();
            int colour = up ? 0xFF57C46A : 0xFFF8716E;
            int bodyTop = Math.min(yOpen, yClose), bodyBot = Math.max(yOpen, yClose);
            // When open equals close, the body is still drawn 1 px tall.
            if (bodyBot == bodyTop) bodyBot = bodyTop + 1;     // doji: keep a visible line
            int bw = cw - 1;
            int wx = x + bw / 2;
            g.method_25294(wx, yHigh, wx + 1, yLow, colour);           // wick
            g.method_25294(x, bodyTop, x + bw, bodyBot, colour);       // body
        }
        // Current price: dashed line at its level (same scale as the candles)
        // plus a marker after the newest candle — hollow when rising, solid
        // when falling.
        double curPrice = c.priceCents() / 100.0;
        int yPrice = (int) (base - (curPrice - min) / range * plotH);
        // The price line and marker are held inside the plot band, even when the live price is
        // outside the window's range.
        yPrice = Math.max(py0 + 26, Math.min(base, yPrice));
        for (int dx = px0 + 4; dx < px1 - 4; dx += 4) {
            g.method_25294(dx, yPrice, dx + 2, yPrice + 1, 0xFF56416F);
        }
        // The marker sits one gap after the newest candle and never closer than 8 px to the
        // chart's right edge.
        lastX = Math.min(px1 - 8, lastX + cw + 1);
        boolean rising = c.c1h() >= 0;
        int markCol = rising ? 0xFF57C46A : 0xFFF8716E;
        if (rising) {
            g.method_25294(lastX, yPrice - 2, lastX + 4, yPrice - 1, markCol);
            g.method_25294(lastX, yPrice + 2, lastX + 4, yPrice + 3, markCol);
            g.method_25294(lastX, yPrice - 1, lastX + 1, yPrice + 2, markCol);
            g.method_25294(lastX + 3, yPrice - 1, lastX + 4, yPrice + 2, markCol);
        } else {
            g.method_25294(lastX, yPrice - 2, lastX + 4, yPrice + 3, markCol);
        }
        // Header: current price + window change.
        Ui.label(g, field_22793,
            class_2561.method_43470(Monascales.formatWithSymbol(c.priceCents())),
            px0 + 6, py0 + 6, 0xFFF0F0F0);
        String change = String.format(Locale.ROOT, "%+.1f%%", c.c1h() * 100);
        g.method_51433(field_22793, change, px1 - 6 - field_22793.method_1727(change),
            py0 + 6, c.c1h() >= 0 ? 0xFF57C46A : 0xFFF8716E, false);
        // High on the first data row, low on the last.
        class_2561 hi = class_2561.method_43470(Monascales.format(Monascales.toCents(max)));
        g.method_51439(field_22793, hi, px1 - 6 - field_22793.method_27525(hi), py0 + 19, 0xFF8C7AA3, false);
        class_2561 lo = class_2561.method_43470(Monascales.format(Monascales.toCents(min)));
        g.method_51439(field_22793, lo, px1 - 6 - field_22793.method_27525(lo), py1 - 12, 0xFF8C7AA3, false);
    }

    private static String signed(long cents) {
        return (cents > 0 ? "+" : "") + Monascales.formatWithSymbol(cents);
    }

    /** Compact countdown for the daily claim, e.g. 4h 12m or 37m (rounded up). */
    private static String formatDuration(long ms) {
        // Rounds up to whole minutes. For example, 61 000 ms shows "2m", and 3 600 000 ms shows
        // "1h 0m".
        long totalMin = (ms + 59_999L) / 60_000L;
        long h = totalMin / 60, m = totalMin % 60;
        return h > 0 ? h + "h " + m + "m" : m + "m";
    }

    // ========================= leaderboard rendering =========================

    private void renderLeaderboard(class_332 g, int mouseX, int mouseY) {
        var lb = ClientShopState.leaderboard;
        int x = left + 10;
        int y = listTop() + 4;
        if (lb == null) {
            g.method_51439(field_22793, ClientLang.text("weltefen.gui.loading"), x, y, 0xFF8C7AA3, false);
            return;
        }
        boolean money = lb.category() == Leaderboards.Category.RICHEST.ordinal()
            || lb.category() == Leaderboards.Category.TOP_TRADERS.ordinal();
        int rank = 1;
        for (var row : lb.rows()) {
            int ry = y + (rank - 1) * 16;
            int rankColour = rank == 1 ? 0xFFFFD95C : rank == 2 ? 0xFFC9CDD8 : rank == 3 ? 0xFFCF8A4E : 0xFF8C7AA3;
            g.method_51433(field_22793, "#" + rank, x + 4, ry + 4, rankColour, false);
            g.method_51433(field_22793, row.label(), x + 28, ry + 4, 0xFFF0F0F0, false);
            String val = money ? Monascales.formatWithSymbol(row.value()) : String.valueOf(row.value());
            g.method_51433(field_22793, val, left + W - PAD - 12 - field_22793.method_1727(val), ry + 4, 0xFFA0A0A0, false);
            // No divider after the 10th row or after the last row.
            if (rank < 10 && rank < lb.rows().size()) Ui.divider(g, x, ry + 14, W - 2 * PAD - 10);
            // At most 10 rows are drawn, whatever the server sends.
            if (++rank > 10) break;
        }
    }

    // ========================= status + scrollbar =========================

    private void renderStatus(class_332 g) {
        if (status != null && !status.getString().isEmpty()) {
            class_2561 line = class_2561.method_43470(statusOk ? "✔ " : "✖ ").method_10852(status);
            g.method_51439(field_22793, Ui.fit(field_22793, line, W - 20), left + 10, statusY(),
                statusOk ? 0xFF57C46A : 0xFFF8716E, false);
        }
    }

    /** Draws the thin pixel scrollbars, when scrollable. */
    private void renderScrollbar(class_332 g) {
        drawScrollbarGeom(g, scrollGeom(), scroll);
        drawScrollbarGeom(g, posScrollGeom(), posScroll);
    }

    /** Geometry of the quote-list scrollbar as {x, y, height, total, visible},
     *  or null when nothing is scrollable — shared by drawing, click-to-jump
     *  and dragging, so all three agree on where the thumb lives. */
    private int[] scrollGeom() {
        return switch (tab) {
            case TRADING -> ClientShopState.quotes == null ? null
                : new int[] {left + 129, quoteListTop(), 108,
                    ClientShopState.quotes.items().size(), QUOTE_ROWS};
            default -> null;
        };
    }

    /** Geometry of the positions-strip scrollbar (Trading, when positions exist). */
    private int[] posScrollGeom() {
        if (tab != Tab.TRADING) return null;
        var c = ClientShopState.chart;
        if (c == null || !c.key().equals(selectedQuote) || c.positions().isEmpty()) return null;
        return new int[] {left + W - PAD - 6, chartBottom() + 15, 40,
            c.positions().size(), POS_VISIBLE};
    }

    private void drawScrollbarGeom(class_332 g, int[] geom, int sc) {
        if (geom == null) return;
        int x = geom[0], y0 = geom[1], viewH = geom[2], total = geom[3], visible = geom[4];
        // No scrollbar when everything fits. This also guarantees maxScroll > 0 in the division
        // below.
        if (total <= visible) return;
        int maxScroll = total - visible;
        // The thumb is proportional to the visible share of the list, but never shorter than 8 px.
        int thumbH = Math.max(8, viewH * visible / total);
        float frac = (float) Math.max(0, Math.min(sc, maxScroll)) / maxScroll;
        Ui.scrollbar(g, x, y0, 6, viewH, frac, thumbH);
    }

    /** Maps a cursor y to a scroll offset for this geometry: the thumb's centre
     *  follows the cursor (clamped), so both click-to-jump and dragging land
     *  the thumb under the mouse. */
    private int computeScroll(double my, int[] geom) {
        int viewH = geom[2], total = geom[3], visible = geom[4];
        int maxScroll = total - visible;
        if (maxScroll <= 0) return 0;
        int thumbH = Math.max(8, viewH * visible / total);
        // The thumb centre follows the cursor. For example, with viewH 108, 20 quotes and 6
        // visible: thumbH = 32 and maxScroll = 14. A cursor 54 px into the track gives t = (54 -
        // 16) / 76 = 0.5, so scroll = 7.
        double t = (my - geom[1] - thumbH / 2.0) / Math.max(1, viewH - thumbH);
        return (int) Math.round(Math.max(0, Math.min(1, t)) * maxScroll);
    }

    // =========================================================
    //                        INPUT
    // =========================================================

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Clicks arrive in real screen pixels and are converted to panel space before hit-testing.
        return clickPanel(mx / uiScale, my / uiScale, button);
    }

    /** Click hit-testing in panel space ({@code mx, my} unscaled by uiScale). */
    private boolean clickPanel(double mx, double my, int button) {
        // Back arrow (menu-origin only) takes priority over everything.
        if (fromMenu) {
            int[] b = backRect();
            if (inRect(mx, my, b[0], b[1], b[2], b[3])) {
                MenuLink.reopenMenu();
                return true;
            }
        }
        // Help button (only on tabs with one) toggles the overlay…
        if (hasHelp()) {
            int[] r = helpButtonRect();
            if (inRect(mx, my, r[0], r[1], r[2], r[3])) {
                helpOpen = !helpOpen;
                return true;
            }
        }
        // …and while open, ANY click closes it and goes nowhere else.
        if (helpOpen) {
            helpOpen = false;
            return true;
        }
        // Position detail popup captures ALL clicks while open (modal).
        if (tab == Tab.TRADING && openPositionDetail != null) {
            var pv = findOpenPosition();
            if (pv == null) {
                // Position vanished — close silently.
                openPositionDetail = null;
                return true;
            }
            int[] cb = positionCloseBtnRect();
            if (inRect(mx, my, cb[0], cb[1], cb[2], cb[3])) {
                ClientActions.closePosition(pv.id(), selectedQuote);
                openPositionDetail = null;
                return true;
            }
            // Click outside popup -> close it.
            int[] pr = positionDetailRect();
            if (!inRect(mx, my, pr[0], pr[1], pr[2], pr[3])) {
                openPositionDetail = null;
            }
            return true;
        }
        // Widgets first, then tabs, then the content below the chrome.
        if (super.method_25402(mx, my, button)) return true;
        Tab clicked = tabAt(mx, my);
        if (clicked != null) {
            if (clicked != tab) switchTab(clicked);
            return true;
        }
        // Click anywhere on a scrollbar's track jumps the view to that spot and
        // arms a drag, so the thumb keeps following the cursor while held.
        int[] main = scrollGeom();
        if (main != null && main[3] > main[4]
                && inRect(mx, my, main[0] - 1, main[1], 8, main[2])) {
            draggingScroll = true;
            scroll = computeScroll(my, main);
            return true;
        }
        int[] posG = posScrollGeom();
        if (posG != null && posG[3] > posG[4]
                && inRect(mx, my, posG[0] - 1, posG[1], 8, posG[2])) {
            draggingPosScroll = true;
            posScroll = computeScroll(my, posG);
            return true;
        }
        // Drag the chart (grab anywhere in the plot) to pan through history.
        if (tab == Tab.TRADING && ClientShopState.chart != null) {
            int[] cr = chartRect();
            // A click in the chart starts a drag. This check comes before clickTrading, so the
            // chart area never reaches the row handlers.
            if (inRect(mx, my, cr[0], cr[1], cr[2] - cr[0], cr[3] - cr[1])) {
                draggingChart = true;
                lastDragX = mx;
                return true;
            }
        }
        return switch (tab) {
            case MARKET -> clickGrid(mx, my, button);
            case SHOP -> clickGrid(mx, my, button);
            case AUCTION -> clickGrid(mx, my, button);
            case TRADING -> clickTrading(mx, my);
            case STATS -> clickStats(mx, my);
            case LEADERBOARD -> false;
        };
    }

    private boolean clickTrading(double mx, double my) {
        // Sort button cycles VALUE -> CHANGE -> MY_POSITIONS.
        int[] sb = sortButtonRect();
        if (inRect(mx, my, sb[0], sb[1], sb[2], sb[3])) {
            QuoteSort[] modes = QuoteSort.values();
            // Changing the sort reorders the list, so the scroll is reset to the top.
            quoteSort = modes[(quoteSort.ordinal() + 1) % modes.length];
            scroll = 0;
            return true;
        }
        // List rows: any click on a row picks that quote.
        var quotes = sortedQuotes();
        int y0 = quoteListTop();
        if (ClientShopState.quotes != null) {
            for (int i = 0; i < QUOTE_ROWS; i++) {
                int idx = i + scroll;
                if (idx >= quotes.size()) break;
                int ry = y0 + i * QUOTE_ROW_H;
                // The hit area is the full 18 px row, including the 2 px gap under the 16 px plate
                // that is drawn.
                if (inRect(mx, my, left + PAD - 2, ry, 118, QUOTE_ROW_H)) {
                    selectedQuote = quotes.get(idx).key();
                    // A new quote opens at the live edge of its chart.
                    chartPan = 0;
                    ClientActions.requestChart(selectedQuote);
                    return true;
                }
            }
        }
        // Positions panel: "close all" header button, or a row click opens the
        // detail popup.
        var c = ClientShopState.chart;
        if (c == null || !c.key().equals(selectedQuote)) return false;
        int[] cr = chartRect();
        int ly = cr[3] + 4;
        var positions = c.positions();
        if (!positions.isEmpty()) {
            int caw = field_22793.method_27525(ClientLang.text("weltefen.gui.close_all"));
            if (inRect(mx, my, cr[2] - 10 - caw - 2, ly, caw + 4, 9)) {
                ClientActions.closeAllPositions(selectedQuote);
                return true;
            }
        }
        for (int i = 0; i < POS_VISIBLE; i++) {
            int idx = i + posScroll;
            // A click below the last existing position row ends the search.
            if (idx >= positions.size()) return false;
            int ry = ly + 11 + i * 10;
            if (inRect(mx, my, cr[0], ry, cr[2] - cr[0], 10)) {
                openPositionDetail = positions.get(idx).id();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dragX, double dragY) {
        // Both the cursor position and the drag deltas are converted to panel space.
        return dragPanel(mx / uiScale, my / uiScale, button, dragX / uiScale, dragY / uiScale);
    }

    private boolean dragPanel(double mx, double my, int button, double dragX, double dragY) {
        // Scrollbar drag: the held thumb follows the cursor.
        if (draggingScroll) {
            int[] geom = scrollGeom();
            if (geom != null) scroll = computeScroll(my, geom);
            return true;
        }
        if (draggingPosScroll) {
            int[] geom = posScrollGeom();
            if (geom != null) posScroll = computeScroll(my, geom);
            return true;
        }
        if (draggingChart) {
            double dx = mx - lastDragX;
            lastDragX = mx;
            // Pixels moved are divided by the candle width. For example, dragging 8 px at zoom 4
            // moves the view 2 candles into the past. drawChart clamps the result.
            chartPan += dx / Math.max(2, chartZoom); // drag right → older candles
            return true;
        }
        return super.method_25403(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        return releasePanel(mx / uiScale, my / uiScale, button);
    }

    private boolean releasePanel(double mx, double my, int button) {
        // Any mouse release ends every drag, whichever button was pressed.
        draggingScroll = false;
        draggingPosScroll = false;
        draggingChart = false;
        return super.method_25406(mx, my, button);
    }

    public boolean method_25401(double mx, double my, double delta) {
        // Mouse wheel moves lists one row per notch.
        return scrollPanel(mx / uiScale, my / uiScale, delta);
    }

    private boolean scrollPanel(double mx, double my, double delta) {
        // Chart zoom: wheel over the chart area resizes candles (delta>0 = bigger).
        if (tab == Tab.TRADING) {
            int[] cr = chartRect();
            if (inRect(mx, my, cr[0], cr[1], cr[2] - cr[0], cr[3] - cr[1])) {
                // Each wheel notch changes the candle width by 1 px, limited to 2..16, regardless
                // of how large the delta is.
                chartZoom = Math.max(2, Math.min(16, chartZoom + (delta > 0 ? 1 : -1)));
                return true;
            }
        }
        // Scrolling the wheel down (negative delta) moves one row forward.
        int dir = delta < 0 ? 1 : -1;
        // Grid tabs: the wheel scrolls rows inside a page when the page has more
        // rows than fit; otherwise it steps pages.
        if (isGridTab()) {
            if (gridMaxScroll() > 0) {
                // When the page has more rows than fit, the wheel scrolls rows. Otherwise it steps
                // between pages, staying within 0..totalPages - 1.
                gridScroll = Math.max(0, Math.min(gridMaxScroll(), gridScroll + dir));
            } else {
                int[] pg = gridPages();
                int next = Math.max(0, Math.min(pg[1] - 1, pg[0] + dir));
                if (next != pg[0]) requestGridPage(next);
            }
            return true;
        }
        // Two independent scrolls: the position panel takes the wheel only while
        // the cursor is over it (right of the quote list, below the chart);
        // everything else scrolls the main list.
        boolean overPositions = tab == Tab.TRADING && posScrollGeom() != null
            && mx >= left + 132 && my >= chartBottom();
        if (overPositions) {
            // Only the lower bound is enforced here. The upper bound is applied by the clamp in
            // renderTrading on the next frame.
            posScroll = Math.max(0, posScroll + dir);
        } else {
            scroll = Math.max(0, scroll + dir);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW key codes for Enter and keypad Enter.
        boolean enter = keyCode == 257 || keyCode == 335;
        if (enter && searchBox != null && searchBox.method_25370()) {
            // Submitting a search always restarts at page 0.
            if (tab == Tab.SHOP) ClientActions.requestShop(shopQuery, shopCategory, 0);
            else if (tab == Tab.MARKET) ClientActions.requestMarket(query, filter, 0);
            else if (tab == Tab.AUCTION) ClientActions.requestAuctions(query, 0);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // =========================================================
    //          GRID (shared pattern of Shop / Market / Auction)
    // =========================================================

    private boolean isGridTab() {
        return tab == Tab.SHOP || tab == Tab.MARKET || tab == Tab.AUCTION;
    }

    /** The grid holds its 9 columns with fixed 18 px cells (vanilla container
     *  rhythm). */
    private int gridX() {
        return left + 7;
    }

    private int gridY() {
        return top + 68;
    }

    /** Action strip (quantity / list / buy / bid): ONE row between the grid
     *  and the inventory label. */
    private int actionY() {
        return top + 144;
    }

    private int invLabelY() {
        return top + 179;
    }

    private int invY() {
        return top + 190; // 3 rows of 18
    }

    private int hotbarY() {
        return top + 248;
    }

    private int gridScroll = 0; // first visible row (of a page that holds more rows)
    /** Shop quantity used for grid buys/sells and inventory sells. */
    private int shopQty = 1;
    private String shopQtyText = "1";
    private boolean mailClaimed = false;   // auto-claim fires once per screen
    private int invSelected = -1;     // inventory slot feeding the action row
    private String priceText = "";
    private String qtyText = "";
    private String bidText = "";
    private String marginText = "";
    private static final int TILE_H = 40;
    private static final int TILE_COLS = 4;
    private static final int TILE_GAP = 6;

    // ---- inventory geometry (used by render + click, so they never drift) ----

    private int[] invSlotPos(int index) {
        // Slots 0 to 8 are the hotbar, drawn below the main inventory. Slots 9 to 35 fill three
        // rows. For example, index 20 is row 1, column 2.
        if (index < 9) { // hotbar row under the main inventory
            return new int[] {gridX() + index * 18, hotbarY()};
        }
        int r = (index - 9) / 9;
        int c = (index - 9) % 9;
        return new int[] {gridX() + c * 18, invY() + r * 18};
    }

    private int invSlotAt(double mx, double my) {
        // Only slots 0 to 35 are hit-tested.
        for (int i = 0; i < 36; i++) {
            int[] p = invSlotPos(i);
            if (inRect(mx, my, p[0], p[1], 18, 18)) return i;
        }
        return -1;
    }

    // ---- grid geometry ----

    /** Returns the grid cell index under the cursor, or -1. */
    private int gridCellAt(double mx, double my) {
        if (!inRect(mx, my, gridX(), gridY(), GRID_COLS * 18, GRID_ROWS * 18)) return -1;
        int c = (int) ((mx - gridX()) / 18.0);
        int r = (int) ((my - gridY()) / 18.0);
        // The index includes the row scroll, so it can point past the page's items. The caller
        // checks it against gridSize().
        return (gridScroll + r) * GRID_COLS + c;
    }

    private int gridSize() {
        return switch (tab) {
            case SHOP -> ClientShopState.shopPage == null ? 0 : ClientShopState.shopPage.items().size();
            case MARKET -> ClientShopState.marketPage == null ? 0 : ClientShopState.marketPage.items().size();
            case AUCTION -> ClientShopState.auctionPage == null ? 0 : ClientShopState.auctionPage.items().size();
            default -> 0;
        };
    }

    private boolean gridLoaded() {
        return switch (tab) {
            case SHOP -> ClientShopState.shopPage != null;
            case MARKET -> ClientShopState.marketPage != null;
            case AUCTION -> ClientShopState.auctionPage != null;
            default -> false;
        };
    }

    /** current page + total for the active grid (from the latest server page). */
    private int[] gridPages() {
        return switch (tab) {
            case SHOP -> ClientShopState.shopPage == null ? new int[] {0, 1}
                : new int[] {ClientShopState.shopPage.page(), ClientShopState.shopPage.totalPages()};
            case MARKET -> ClientShopState.marketPage == null ? new int[] {0, 1}
                : new int[] {ClientShopState.marketPage.page(), ClientShopState.marketPage.totalPages()};
            case AUCTION -> ClientShopState.auctionPage == null ? new int[] {0, 1}
                : new int[] {ClientShopState.auctionPage.page(), ClientShopState.auctionPage.totalPages()};
            default -> new int[] {0, 1};
        };
    }

    private int gridMaxScroll() {
        // Number of rows the page needs minus the 4 visible rows. For example, 45 items need 5
        // rows, which gives a max scroll of 1.
        return Math.max(0, (gridSize() + GRID_COLS - 1) / GRID_COLS - GRID_ROWS);
    }

    /** Requests another page and resets the row scroll — the new page opens
     *  at its top. */
    private void requestGridPage(int page) {
        gridScroll = 0;
        switch (tab) {
            case MARKET -> ClientActions.requestMarket(query, filter, page);
            case SHOP -> ClientActions.requestShop(shopQuery, shopCategory, page);
            case AUCTION -> ClientActions.requestAuctions(query, page);
            default -> {}
        }
    }

    private void initGrid() {
        // Header: search box + page arrows; the action row below the grid.
        int x = left + PAD - 4;
        int y = controlsTop();
        int right = left + W - PAD + 4;
        searchBox = new class_342(field_22793, x, y, 92, CTRL_H, ClientLang.text("weltefen.gui.search"));
        searchBox.method_1852(tab == Tab.SHOP ? shopQuery : query);
        searchBox.method_47404(ClientLang.text("weltefen.gui.search"));
        searchBox.method_1863(v -> {
            if (tab == Tab.SHOP) shopQuery = v; else query = v;
            // Every edit to the search box re-queries from page 0.
            requestGridPage(0);
        });
        method_37063(searchBox);
        // Page arrows flank the counter in the header.
        method_37063(new UiButton(x + 96, y, 14, CTRL_H, class_2561.method_43470("<"),
            b -> requestGridPage(Math.max(0, gridPages()[0] - 1))));
        method_37063(new UiButton(right - 14, y, 14, CTRL_H, class_2561.method_43470(">"),
            b -> requestGridPage(Math.min(gridPages()[1] - 1, gridPages()[0] + 1))));
        int ay = actionY();
        switch (tab) {
            case MARKET -> {
                // The listing controls only exist while an inventory slot is selected. Selecting
                // or clearing a slot rebuilds the layout.
                if (invSelected >= 0) {
                    priceBox = box(x, ay, 58, "weltefen.gui.unit_price", priceText, v -> priceText = v);
                    qtyBox = box(x + 62, ay, 26, "weltefen.gui.auction.f_qty", qtyText, v -> qtyText = v);
                    method_37063(new UiButton(x + 92, ay, right - (x + 92), CTRL_H,
                        ClientLang.text("weltefen.gui.grid.list"), b -> doGridList()));
                }
            }
            case SHOP -> {
                // Quantity box, right of its label; invalid input falls back to 1.
                int lw = field_22793.method_27525(ClientLang.text("weltefen.gui.quantity")) + 6;
                box(x + lw, ay, 40, "weltefen.gui.quantity", shopQtyText, v -> {
                    shopQtyText = v;
                    // The quantity is clamped to 1..2304 (64 × 9 × 4). Unparsable text resets it
                    // to 1, while the typed text is kept in the box.
                    try { shopQty = Math.max(1, Math.min(64 * GRID_COLS * GRID_ROWS, Integer.parseInt(v.trim()))); }
                    catch (NumberFormatException e) { shopQty = 1; }
                });
            }
            case AUCTION -> {
                // Own auction: cancel; other auction: bid (+ buyout); otherwise
                // start an auction from the selected inventory slot.
                var a = selectedAuctionView();
                if (a != null && a.own()) {
                    method_37063(new UiButton(x, ay, right - x, CTRL_H,
                        ClientLang.text("weltefen.gui.cancel"), b -> doCancelAuction()));
                } else if (a != null) {
                    // Without a buyout, the bid button stretches to the right edge. With one, the
                    // row is split between bid and buyout.
                    boolean hasBuyout = a.buyoutCents() > 0;
                    bidBox = box(x, ay, 50, "weltefen.gui.bid_amount", bidText, v -> bidText = v);
                    int bidW = hasBuyout ? 50 : right - (x + 54);
                    method_37063(new UiButton(x + 54, ay, bidW, CTRL_H,
                        ClientLang.text("weltefen.gui.bid"), b -> doBid()));
                    if (hasBuyout) {
                        method_37063(new UiButton(x + 108, ay, right - (x + 108), CTRL_H,
                            ClientLang.text("weltefen.gui.buyout"), b -> doBuyout()));
                    }
                } else if (invSelected >= 0) {
                    priceBox = box(x, ay, 58, "weltefen.gui.start_price", priceText, v -> priceText = v);
                    method_37063(new UiButton(x + 62, ay, right - (x + 62), CTRL_H,
                        ClientLang.text("weltefen.gui.grid.auction"), b -> doGridAuction()));
                }
            }
            default -> {}
        }
    }

    private class_342 box(int x, int y, int w, String hintKey, String value, Consumer<String> onChange) {
        class_342 b = new class_342(field_22793, x, y, w, CTRL_H, ClientLang.text(hintKey));
        b.method_1852(value);
        b.method_47404(ClientLang.text(hintKey));
        b.method_1863(onChange);
        method_37063(b);
        return b;
    }

    private ClientShopData.AuctionView selectedAuctionView() {
        if (selectedAuction == null || ClientShopState.auctionPage == null) return null;
        for (var a : ClientShopState.auctionPage.items()) {
            if (a.id().equals(selectedAuction)) return a;
        }
        return null;
    }

    /** Shop page entry for an inventory stack (via its catalog key), or null
     *  when the current shop page holds nothing matching. */
    private ClientShopData.ShopItemView shopItemFor(class_1799 stack) {
        if (ClientShopState.shopPage == null || stack.method_7960()) return null;
        String key = ItemKeys.of(stack);
        for (var it : ClientShopState.shopPage.items()) {
            if (it.key().equals(key)) return it;
        }
        return null;
    }

    /** Tooltip for an inventory slot: the item's own tooltip plus the shop
     *  sell price and sell hint (Shop) or a pick hint (other grid tabs). */
    private List<class_2561> invTooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>(class_437.method_25408(field_22787, stack));
        if (tab == Tab.SHOP) {
            var it = shopItemFor(stack);
            if (it != null && it.buys()) {
                lines.add(ClientLang.text("weltefen.gui.grid.price_sell",
                    Monascales.formatWithSymbol(it.sellPriceCents())).method_27692(class_124.field_1060));
            }
            // Shift sells the whole stack; otherwise the quantity box value is used, capped at the
            // stack size.
            int q = method_25442() ? stack.method_7947() : Math.min(shopQty, stack.method_7947());
            lines.add(ClientLang.text("weltefen.gui.grid.inv_sell", q).method_27692(class_124.field_1080));
        } else {
            lines.add(ClientLang.text("weltefen.gui.grid.inv_pick").method_27692(class_124.field_1080));
        }
        return lines;
    }

    private void doGridList() {
        long price = parseCents(priceBox);
        if (price <= 0) {
            setStatus(false, ClientLang.text("weltefen.gui.bad_price"));
            return;
        }
        // Quantity falls back to 1 when it cannot be parsed, and is never below 1.
        ClientActions.createListing(invSelected, parseInt(qtyBox, 1), price, query, filter, marketPageNum());
        invSelected = -1;
        priceText = "";
        method_41843(); // grid layout changes (controls + selection cues)
    }

    private void doGridAuction() {
        long start = parseCents(priceBox);
        if (start <= 0) {
            setStatus(false, ClientLang.text("weltefen.gui.bad_price"));
            return;
        }
        class_1799 st = field_22787.field_1724.method_31548().method_5438(invSelected);
        // Auctions always offer the whole stack (at least 1), with buyout 0 and duration 60.
        ClientActions.createAuction(invSelected, Math.max(1, st.method_7947()), start, 0L, 60,
            query, auctionPageNum());
        invSelected = -1;
        priceText = "";
        method_41843();
    }

    // --- grid resolution --------------------------------------------------

    private class_1799 gridStack(int idx) {
        return switch (tab) {
            case SHOP -> ClientShopState.shopPage.items().get(idx).stack();
            case MARKET -> ClientShopState.marketPage.items().get(idx).stack();
            case AUCTION -> ClientShopState.auctionPage.items().get(idx).stack();
            default -> class_1799.field_8037;
        };
    }

    /** Quantity count shown like vanilla container counts (1 = hidden). */
    private String gridCount(int idx) {
        int count = switch (tab) {
            case MARKET -> ClientShopState.marketPage.items().get(idx).qty();
            case AUCTION -> ClientShopState.auctionPage.items().get(idx).qty();
            default -> 1;
        };
        // Returning null leaves the count unset, so single items show no number.
        return count > 1 ? String.valueOf(count) : null;
    }

    private boolean gridSelected(int idx) {
        // Only the Auction tab has a selection. This method assumes the auction page is loaded
        // whenever idx is in range.
        return tab == Tab.AUCTION
            && ClientShopState.auctionPage.items().get(idx).id().equals(selectedAuction);
    }

    private List<class_2561> gridTooltip(int idx) {
        List<class_2561> lines = new ArrayList<>(8);
        int shiftQty = 64;
        switch (tab) {
            case MARKET -> {
                var l = ClientShopState.marketPage.items().get(idx);
                lines.add(l.stack().method_7964());
                lines.add(ClientLang.text("weltefen.gui.grid.unit",
                    Monascales.formatWithSymbol(l.priceCents())).method_27692(class_124.field_1065));
                lines.add(ClientLang.text("weltefen.gui.grid.qty", l.qty()).method_27692(class_124.field_1080));
                lines.add(ClientLang.text("weltefen.gui.grid.seller", l.seller()).method_27692(class_124.field_1063));
                lines.add(ClientLang.text(l.own()
                    ? "weltefen.gui.grid.click_cancel" : "weltefen.gui.grid.click_buy").method_27692(class_124.field_1080));
            }
            case SHOP -> {
                var it = ClientShopState.shopPage.items().get(idx);
                lines.add(it.stack().method_7964());
                if (it.sells()) {
                    lines.add(ClientLang.text("weltefen.gui.grid.price_buy",
                        Monascales.formatWithSymbol(it.buyPriceCents())).method_27692(class_124.field_1065));
                }
                if (it.buys()) {
                    lines.add(ClientLang.text("weltefen.gui.grid.price_sell",
                        Monascales.formatWithSymbol(it.sellPriceCents())).method_27692(class_124.field_1060));
                }
                // A sellable-left value of Integer.MAX_VALUE means no limit, so the limit line is
                // left out.
                if (it.buys() && it.sellableLeft() < Integer.MAX_VALUE) {
                    lines.add(ClientLang.text("weltefen.gui.shop.tip_sell", it.sellableLeft())
                        .method_27692(class_124.field_1063));
                }
                if (it.sells()) {
                    lines.add(ClientLang.text("weltefen.gui.shop.tip_buy", it.stockLeft())
                        .method_27692(class_124.field_1063));
                }
                int q = method_25442() ? shiftQty : shopQty;
                if (it.sells()) {
                    lines.add(ClientLang.text("weltefen.gui.grid.buy", q).method_27692(class_124.field_1080));
                }
                if (it.buys()) {
                    lines.add(ClientLang.text("weltefen.gui.grid.sell", q).method_27692(class_124.field_1080));
                }
            }
            case AUCTION -> {
                var a = ClientShopState.auctionPage.items().get(idx);
                lines.add(a.stack().method_7964().method_27661().method_27693(" x" + a.qty()));
                lines.add(ClientLang.text("weltefen.gui.grid.current_bid",
                    Monascales.formatWithSymbol(a.bidCents())).method_27692(class_124.field_1065));
                if (a.buyoutCents() > 0) {
                    lines.add(ClientLang.text("weltefen.gui.buyout_at",
                        Monascales.formatWithSymbol(a.buyoutCents())).method_27692(class_124.field_1054));
                }
                lines.add(ClientLang.text("weltefen.gui.grid.ends",
                    timeLeft(a.endsAt() - System.currentTimeMillis())).method_27692(class_124.field_1080));
                lines.add(ClientLang.text("weltefen.gui.grid.seller", a.seller()).method_27692(class_124.field_1063));
                lines.add(ClientLang.text("weltefen.gui.grid.click_select").method_27692(class_124.field_1080));
            }
            default -> {}
        }
        return lines;
    }

    // --- grid rendering ---------------------------------------------------

    private void renderGrid(class_332 g, int mouseX, int mouseY) {
        // Page counter centred between the page arrows.
        int[] pg = gridPages();
        // Midpoint between the end of the "<" button (x + 110) and the start of the ">" button.
        int pagerMid = (left + PAD - 4 + 110 + left + W - 22) / 2;
        Ui.labelCentered(g, field_22793, class_2561.method_43470(pg[0] + 1 + "/" + pg[1]),
            pagerMid, controlsTop() + 4, 0xFFA0A0A0);
        // Re-clamped every frame, because a newly arrived page may have fewer rows than before.
        gridScroll = Math.max(0, Math.min(gridScroll, gridMaxScroll()));
        int size = gridSize();
        List<class_2561> tip = null;
        for (int r = 0; r < GRID_ROWS; r++) {
            for (int c = 0; c < GRID_COLS; c++) {
                int sx = gridX() + c * 18;
                int sy = gridY() + r * 18;
                Ui.slot(g, sx, sy);
                int idx = (gridScroll + r) * GRID_COLS + c;
                if (idx < size) {
                    class_1799 st = gridStack(idx);
                    g.method_51427(st, sx + 1, sy + 1);
                    g.method_51432(field_22793, st, sx + 1, sy + 1, gridCount(idx));
                    if (gridSelected(idx)) Ui.selection(g, sx, sy);
                    if (inRect(mouseX, mouseY, sx, sy, 18, 18)) {
                        Ui.slotHighlight(g, sx, sy);
                        tip = gridTooltip(idx);
                    }
                }
            }
        }
        if (!gridLoaded()) {
            Ui.labelCentered(g, field_22793, ClientLang.text("weltefen.gui.loading"),
                left + W / 2, gridY() + 32, 0xFF8C7AA3);
        }
        List<class_2561> rowTip = renderActionRow(g, mouseX, mouseY);
        if (rowTip != null) tip = rowTip;

        // Vanilla-style inventory area below the action row.
        g.method_25294(left + 3, top + 175, left + W - 3, top + H - 3, 0xFFC6C6C6);
        g.method_51439(field_22793, ClientLang.text("weltefen.gui.inventory"), left + 8, invLabelY(), 0xFF404040, false);
        class_1661 inv = field_22787.field_1724.method_31548();
        for (int i = 0; i < 36; i++) {
            int[] p = invSlotPos(i);
            vanillaSlot(g, p[0], p[1]);
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960()) {
                g.method_51427(st, p[0] + 1, p[1] + 1);
                g.method_51431(field_22793, st, p[0] + 1, p[1] + 1);
            }
            if (i == invSelected) Ui.selection(g, p[0], p[1]);
            if (inRect(mouseX, mouseY, p[0], p[1], 18, 18)) {
                Ui.slotHighlight(g, p[0], p[1]);
                if (!st.method_7960()) {
                    tip = invTooltip(st);
                }
            }
        }
        // The tooltip is stored and drawn after the pose pops, in screen space.
        if (tip != null && !helpOpen) pendingTip = tip; // help overlay owns the tooltip
    }

    /** Vanilla container slot: grey well with dark top-left and light bottom-right bevel. */
    private static void vanillaSlot(class_332 g, int x, int y) {
        g.method_25294(x, y, x + 18, y + 18, 0xFF8B8B8B);
        g.method_25294(x, y, x + 17, y + 1, 0xFF373737);
        g.method_25294(x, y, x + 1, y + 17, 0xFF373737);
        g.method_25294(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
        g.method_25294(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
    }

    private List<class_2561> renderActionRow(class_332 g, int mouseX, int mouseY) {
        int x = left + PAD - 4;
        int ay = actionY();
        int right = left + W - PAD + 4;
        // Shop: the quantity label left of its box. Market/Auction with nothing
        // selected: a centred hint, scaled down to fit the width.
        if (tab == Tab.SHOP) {
            Ui.label(g, field_22793, ClientLang.text("weltefen.gui.quantity"), x, ay + 4, 0xFFA0A0A0);
        } else if (invSelected < 0 && (tab == Tab.MARKET || selectedAuction == null)) {
            class_2561 hint = ClientLang.text("weltefen.gui.grid.pick_hint");
            // The hint shrinks to fit W - 16 but is never scaled above 1. The (1 - s) * 4 shift
            // keeps it vertically centred on the row as it shrinks.
            float s = Math.min(1f, (float) (W - 16) / field_22793.method_27525(hint));
            g.method_51448().method_22903();
            g.method_51448().method_46416(left + W / 2f, ay + 4 + (1f - s) * 4f, 0f);
            g.method_51448().method_22905(s, s, 1f);
            Ui.labelCentered(g, field_22793, hint, 0, 0, 0xFF8C7AA3);
            g.method_51448().method_22909();
        }
        return null;
    }

    private boolean clickGrid(double mx, double my, int button) {
        int cell = gridCellAt(mx, my);
        if (cell >= 0) {
            // Clicks on empty grid cells are consumed and do nothing.
            if (cell >= gridSize()) return true;
            switch (tab) {
                case MARKET -> {
                    var l = ClientShopState.marketPage.items().get(cell);
                    if (l.own()) ClientActions.cancelListing(l.id(), query, filter, marketPageNum());
                    else ClientActions.buyListing(l.id(), method_25442() ? Math.min(64, l.qty()) : 1, query, filter, marketPageNum());
                }
                case SHOP -> {
                    var it = ClientShopState.shopPage.items().get(cell);
                    // Shift = a full stack of 64; otherwise the quantity box.
                    // Right click sells, left click buys.
                    int q = method_25442() ? 64 : shopQty;
                    if (button == 1) {
                        if (it.buys()) ClientActions.shopSell(it.key(), q, shopQuery, shopCategory, shopPageNum());
                    } else if (it.sells()) {
                        ClientActions.shopBuy(it.key(), q, shopQuery, shopCategory, shopPageNum());
                    }
                }
                case AUCTION -> {
                    // Toggle selection; the bid box is prefilled with the minimum next bid.
                    var a = ClientShopState.auctionPage.items().get(cell);
                    // Clicking the selected auction again deselects it. Picking an auction clears
                    // any inventory selection, so only one action row applies.
                    selectedAuction = a.id().equals(selectedAuction) ? null : a.id();
                    invSelected = -1;
                    // The bid box is pre-filled with the minimum next bid, converted from cents to
                    // whole units.
                    bidText = String.valueOf(Monascales.toMonascales(a.minNextCents()));
                    method_41843();
                }
                default -> {}
            }
            return true;
        }
        int slot = invSlotAt(mx, my);
        if (slot >= 0) {
            class_1799 st = field_22787.field_1724.method_31548().method_5438(slot);
            // Clicking an empty inventory slot clears the selection and only rebuilds the layout
            // when something was selected.
            if (st.method_7960()) {
                if (invSelected >= 0) {
                    invSelected = -1;
                    method_41843();
                }
                return true;
            }
            if (tab == Tab.SHOP) {
                // Inventory clicks sell to the shop: shift sells the whole stack,
                // otherwise up to the quantity box.
                int q = method_25442() ? st.method_7947() : Math.min(shopQty, st.method_7947());
                // On the Shop tab, an inventory click sells immediately instead of selecting the
                // slot.
                ClientActions.shopSell(ItemKeys.of(st), q, shopQuery, shopCategory, shopPageNum());
            } else {
                // Clicking the same slot again deselects it. Selecting a slot clears the auction
                // selection, and the quantity box is pre-filled with the stack size.
                invSelected = invSelected == slot ? -1 : slot;
                selectedAuction = null;
                qtyText = String.valueOf(st.method_7947());
                method_41843();
            }
            return true;
        }
        return false;
    }

    // ========================= stats rendering =========================

    /** One stat cell: icon + title + compact value, with a hover card. */
    private record Tile(class_1792 icon, class_2561 title,
                        String value, int colour, List<class_2561> detail) {}

    /** Tile geometry: a 4-wide grid of cards with 6 px gutters. */
    private int[] tileRect(int i) {
        // Four cards share the inner width with three 6 px gaps. At W = 420: (420 - 24 - 18) / 4 =
        // 94 px per card, on rows 46 px apart.
        int w = (W - 2 * PAD - 18) / TILE_COLS;
        return new int[] {left + PAD + (i % TILE_COLS) * (w + TILE_GAP), top + 52 + (i / TILE_COLS) * 46, w, TILE_H};
    }

    private List<Tile> statTiles(ClientShopData.Stats s) {
        List<Tile> tiles = new ArrayList<>(8);
        PlayerStats c = s.counters();
        // The daily reward is claimable only when it has a positive amount and no wait remains.
        boolean ready = s.dailyAmount() > 0 && s.dailyReadyIn() <= 0;
        // Tile 1 — daily reward (claim if ready).
        class_2561 daily = ClientLang.text("weltefen.gui.tile.daily");
        tiles.add(new Tile(class_1802.field_17525, daily,
            s.dailyAmount() <= 0 ? "-"
                : ready ? "+" + Monascales.formatWithSymbol(s.dailyAmount())
                : formatDuration(s.dailyReadyIn()),
            ready ? 0xFFFFD95C : 0xFF8C7AA3,
            List.of(daily, (ready
                ? ClientLang.text("weltefen.gui.tile.daily.ready", Monascales.formatWithSymbol(s.dailyAmount()))
                : ClientLang.text("weltefen.gui.daily_wait", formatDuration(s.dailyReadyIn())))
                .method_27692(class_124.field_1080))));
        // Tile 2 - sales (items sold + sale count).
        class_2561 earned = ClientLang.text("weltefen.gui.tile.earned");
        tiles.add(new Tile(class_1802.field_8687, earned,
            Monascales.formatWithSymbol(c.monascalesEarned), 0xFF57C46A,
            List.of(earned, ClientLang.text("weltefen.gui.stats.sold", c.itemsSold, c.salesCount)
                .method_27692(class_124.field_1080))));
        // Tile 3 - purchases (items bought + purchase count).
        class_2561 spent = ClientLang.text("weltefen.gui.tile.spent");
        tiles.add(new Tile(class_1802.field_8397, spent,
            Monascales.formatWithSymbol(c.monascalesSpent), 0xFFF8716E,
            List.of(spent, ClientLang.text("weltefen.gui.stats.bought", c.itemsBought, c.purchasesCount)
                .method_27692(class_124.field_1080))));
        // Tile 4 - terminal record.
        class_2561 trading = ClientLang.text("weltefen.gui.tab.trading");
        tiles.add(new Tile(class_1802.field_27070, trading,
            signed(c.realizedPnl),
            c.realizedPnl >= 0 ? 0xFF57C46A : 0xFFF8716E,
            List.of(trading, ClientLang.text("weltefen.gui.stats.trades",
                c.tradesOpened, c.tradesClosed, c.liquidations).method_27692(class_124.field_1080))));
        // Tile 5 - today's trading P&L.
        class_2561 today = ClientLang.text("weltefen.gui.today");
        tiles.add(new Tile(class_1802.field_8557, today,
            signed(s.dayPnl()),
            s.dayPnl() >= 0 ? 0xFF57C46A : 0xFFF8716E,
            List.of(today,
                ClientLang.text("weltefen.gui.today_trades", s.dayOpened(), s.dayClosed()).method_27692(class_124.field_1080),
                ClientLang.text("weltefen.gui.today_liq", s.dayLiquidations()).method_27692(class_124.field_1080))));
        // Tile 6 — last transactions (up to 8 on hover).
        class_2561 history = ClientLang.text("weltefen.gui.tile.history");
        List<class_2561> hist = new ArrayList<>();
        hist.add(history);
        // At most 8 history entries go into the hover card. The tile's value still shows the full
        // count.
        for (int i = 0; i < Math.min(8, s.history().size()); i++) {
            var h = s.history().get(i);
            hist.add(class_2561.method_43470(h.type() + " " + (h.desc().isEmpty() ? "" : shortName(h.desc()) + " ")
                + signed(h.amountCents()))
                .method_27692(h.amountCents() >= 0 ? class_124.field_1060 : class_124.field_1061));
        }
        if (s.history().isEmpty()) hist.add(ClientLang.text("weltefen.gui.tile.history.empty").method_27692(class_124.field_1063));
        tiles.add(new Tile(class_1802.field_8529, history,
            String.valueOf(s.history().size()), 0xFFF0F0F0, hist));
        return tiles;
    }

    private void renderStats(class_332 g, int mouseX, int mouseY) {
        var s = ClientShopState.stats;
        if (s == null) {
            Ui.labelCentered(g, field_22793, ClientLang.text("weltefen.gui.loading"), left + W / 2, top + 80, 0xFF8C7AA3);
            return;
        }
        // Pending mail is claimed automatically, once, when the stats load.
        if (!s.mail().isEmpty() && !mailClaimed) {
            mailClaimed = true;
            ClientActions.claimAll();
        }
        List<class_2561> tip = null;
        List<Tile> tiles = statTiles(s);
        for (int i = 0; i < tiles.size(); i++) {
            Tile t = tiles.get(i);
            int[] r = tileRect(i);
            boolean hov = inRect(mouseX, mouseY, r[0], r[1], r[2], r[3]);
            Ui.button(g, r[0], r[1], r[2], r[3], hov, true);
            // Tile 0 gets a gold frame only when its colour marks the reward as ready.
            if (i == 0 && t.colour() == 0xFFFFD95C) {
                Ui.frame(g, r[0], r[1], r[2], r[3], 0xFFFFD95C);
            }
            g.method_51445(new class_1799(t.icon()), r[0] + 4, r[1] + 4);
            Ui.label(g, field_22793, Ui.fit(field_22793, t.title(), r[2] - 26),
                r[0] + 23, r[1] + 8, 0xFFA0A0A0);
            Ui.label(g, field_22793, Ui.fit(field_22793, class_2561.method_43470(t.value()), r[2] - 10),
                r[0] + 5, r[1] + 26, t.colour());
            if (hov) tip = t.detail();
        }
        if (tip != null) g.method_51434(field_22793, tip, mouseX, mouseY);
    }

    private boolean clickStats(double mx, double my) {
        var s = ClientShopState.stats;
        if (s == null) return false;
        int[] daily = tileRect(0); // daily claim tile
        // Clicks on the daily tile always send a claim request, whether or not the reward is
        // ready.
        if (inRect(mx, my, daily[0], daily[1], daily[2], daily[3])) {
            ClientActions.claimDaily();
            return true;
        }
        return false;
    }

    // =========================================================
    //                        HELPERS
    // =========================================================

    private int marketPageNum() {
        return ClientShopState.marketPage != null ? ClientShopState.marketPage.page() : 0;
    }

    private int shopPageNum() {
        return ClientShopState.shopPage != null ? ClientShopState.shopPage.page() : 0;
    }

    private int auctionPageNum() {
        return ClientShopState.auctionPage != null ? ClientShopState.auctionPage.page() : 0;
    }

    private class_2561 longShortLabel() {
        return class_2561.method_43470(isLong ? "LONG" : "SHORT");
    }

    private class_2561 leaderLabel() {
        return ClientLang.text("weltefen.leaderboard."
            + Leaderboards.Category.values()[leaderCategory].name().toLowerCase(Locale.ROOT));
    }

    private int parseInt(class_342 box, int def) {
        try {
            // Parsed values are raised to at least 1. Only unparsable text returns def.
            return Math.max(1, Integer.parseInt(box.method_1882().trim()));
        } catch (Exception e) {
            return def;
        }
    }

    /** Accepts "120.00", "120", or "120,50" → cents. 0 when invalid. */
    private long parseCents(class_342 box) {
        try {
            // Commas are treated as decimal points. For example, "120,50" parses as 120.5 before
            // conversion to cents. Invalid input gives 0.
            return Monascales.toCents(Double.parseDouble(box.method_1882().trim().replace(',', '.')));
        } catch (Exception e) {
            return 0L;
        }
    }

    private static String shortName(String key) {
        int i = key.indexOf(':');
        // Drops everything up to the first ':'. For example, "a:b" becomes "b"; text without ':'
        // is returned unchanged.
        return i >= 0 ? key.substring(i + 1) : key;
    }

    private static String timeLeft(long millis) {
        // Whole seconds, truncated. For example, 3 725 000 ms shows "1h2m", and 65 000 ms shows
        // "1m5s".
        if (millis <= 0) return "0s";
        long s = millis / 1000;
        long h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
        if (h > 0) return h + "h" + m + "m";
        if (m > 0) return m + "m" + sec + "s";
        return sec + "s";
    }

    private static boolean inRect(double mx, double my, int x, int y, int w, int h) {
        // Half-open rectangle: the right and bottom edges are outside, so neighbouring cells never
        // both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}

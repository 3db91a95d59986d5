package com.weltefen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.HostFixture;
import com.weltefen.client.data.ClientShopData;
import com.weltefen.client.gui.MenuLink;
import com.weltefen.util.Monascales;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** C1, C2, G1, G2, G7, G8 through the host's in-process client (Alice) on a 480x287 window. */
class ClientShopTest extends HostFixture {

    @AfterEach
    void stop() {
        // Client language and the menu-close mark are static: none may outlive the test.
        ClientLang.setMode(ClientLang.Mode.AUTO);
        MenuLink.justLeftMenu();
    }

    /** Starts the host and runs the lines; returns what they printed. */
    private List<String> launch(String... lines) {
        // A new host on the same run directory, so files an earlier host wrote there, such as the
        // language store, are read again.
        host = new Host(run);
        return run(lines);
    }

    private List<String> run(String... lines) {
        // Only what these lines print is returned. The size before them marks the start, and the
        // slice is copied so later output can't change it.
        int from = host.output().size();
        for (String l : lines) host.line(l);
        return new ArrayList<>(host.output().subList(from, host.output().size()));
    }

    /** The open screen after the replies arrived: its header, then each drawn text without its position. */
    private List<String> screen(String... before) {
        List<String> out = new ArrayList<>();
        run(before);
        for (String l : run("sleep 0.1", "screen")) {
            // 17 and 16 are the two prefix lengths. A text line still starts with its position, so
            // "160,77 Market" keeps "Market". Buttons and fields are dropped.
            if (l.startsWith("[client] screen: ")) out.add(l.substring(17));
            else if (l.startsWith("[client]   text ")) out.add(l.substring(16).split(" ", 2)[1]);
        }
        return out;
    }

    private static boolean has(List<String> texts, String prefix) {
        return texts.stream().anyMatch(t -> t.startsWith(prefix));
    }

    /** Centre-ish point of market/shop grid cell i (grid at 159,76, 18 px cells). */
    private static String cell(int i) {
        // Nine cells per row, so cell(10) is column 1, row 1, "183 98".
        return (165 + 18 * (i % 9)) + " " + (80 + 18 * (i / 9));
    }

    /** C1/S16 + G7: /marche opens the market tab with the balance; tabs switch, results and Esc. */
    @Test
    void marcheOpensTheScreenTabsSwitchAndEscCloses() {
        launch("client Alice", "join Bob", "/weltefen admin eco give Alice 5", "Bob: /marche");
        List<String> s = screen();
        // Bob has no client mod: nothing was sent to him, no screen opened anywhere.
        assertEquals("none", s.get(0));
        assertFalse(host.output().stream().anyMatch(l -> l.startsWith("[Bob]") && !l.contains("Bienvenue")));

        s = screen("Alice: /marche");
        assertTrue(s.get(0).startsWith("ShopScreen"), s.toString());
        // 100 500 is the starting 100 000 plus the 500 given at launch.
        assertTrue(s.containsAll(List.of("Market", Monascales.formatWithSymbol(100500), "1/1", "Inventory")), s.toString());
        // Opened straight from chat, not within 3 s of leaving the menu, so there is no back
        // arrow.
        assertFalse(has(s, "◄"));

        // Tabs (the frame is resized per tab: grid 176x271, Trading 360x288, Stats 420x162).
        assertTrue(screen("click 190 30").contains("Shop"));
        assertTrue(screen("click 217 30").contains("Auctions"));
        s = screen("click 244 30");
        assertTrue(s.contains("Trading") && s.contains("Balance"), s.toString());
        // An action's result shows on the status line; a tab switch clears it.
        assertTrue(screen("click 330 250").contains("✖ Nothing selected."));
        s = screen("click 180 30");
        assertTrue(s.contains("Stats") && !has(s, "✖"), s.toString());
        assertTrue(screen("click 177 90").contains("Leaderboard"));
        assertTrue(screen("click 72 30").contains("Market"));
        assertEquals("none", screen("esc").get(0));
    }

    /** C2/S19: the language choice is stored, reaches the server, and switches the labels. */
    @Test
    void itowtlangStoresSendsAndSwitches() throws IOException {
        Path store = run.resolve("config/weltefen-language.txt");
        List<String> out = launch("client Alice", "Alice: /itowtlang");
        assertTrue(out.contains("[client] WELTEFEN language: automatic (game language)"), out.toString());
        assertTrue(out.contains("[client] Usage: /itowtlang <fr|en|auto>"));

        out = run("Alice: /itowtlang en", "Alice: /balance");
        assertEquals("en", Files.readString(store).trim());
        assertTrue(out.contains("[client] WELTEFEN language set to English."), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alice] ! Your balance:")), out.toString());
        // A new start: the client announces its choice to the server as it connects.
        host.stop();
        out = launch("client Alice", "Alice: /balance");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alice] ! Your balance:")), out.toString());

        out = run("Alice: /itowtlang fr", "Alice: /balance");
        assertEquals("fr", Files.readString(store).trim());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alice] ! Ton solde :")), out.toString());
        List<String> s = screen("Alice: /marche");
        assertTrue(s.containsAll(List.of("Marché", "Rechercher", "Inventaire")), s.toString());
        // Labels drawn each frame follow the switch at once.
        assertTrue(screen("Alice: /itowtlang en").contains("Market"));

        out = run("Alice: /itowtlang auto", "Alice: /itowtlang");
        assertEquals("auto", Files.readString(store).trim());
        assertTrue(out.contains("[client] WELTEFEN language: automatic (game language)"), out.toString());
    }

    /** G1: pages, listing a slot (price 0 refused), cancelling it, search, buy one and a stack. */
    @Test
    void marketListCancelSearchAndBuy() {
        List<String> lines = new ArrayList<>(List.of("client Alice", "join Bob", "give Alice minecraft:iron_ingot 20",
            "give Bob minecraft:diamond 40", "give Bob minecraft:dirt 64", "select Bob 0", "Bob: /weltefen sell 40 2",
            "select Bob 1"));
        // 36 dirt listings plus the diamonds make 37, enough for a second page.
        for (int i = 0; i < 36; i++) lines.add("Bob: /weltefen sell 1 1");
        lines.add("Alice: /marche");
        launch(lines.toArray(new String[0]));
        assertTrue(screen().contains("1/2"));
        assertTrue(screen("click 313 66").contains("2/2"));

        // Alice picks her iron (hotbar 0): the price box, quantity box (stack size) and List button appear.
        run("click 165 260", "click 170 156", "type 0", "click 270 156");
        assertTrue(screen().contains("✖ Invalid price."));
        // One backspace drops the refused "0", and two more clear the quantity box's stack size
        // "20". The price takes a decimal comma.
        run("click 170 156", "key backspace", "type 3,5", "click 230 156", "key backspace", "key backspace",
            "type 5", "click 270 156");
        assertTrue(screen().contains("✔ Listed 5 x Iron Ingot."));
        // 20 less the 5 listed leaves 15.
        assertTrue(run("inv Alice").contains("[console] Alice slot 0: 15 minecraft:iron_ingot (held)"));
        // Newest first: her listing is cell 0 of page 1; a click on her own listing cancels it.
        assertTrue(has(screen("click 259 66", "sleep 0.1", "click " + cell(0)), "✔ Listing cancelled"));
        // The cancelled iron comes back by mail, so the slot is full again only after the claim.
        assertTrue(run("Alice: /weltefen claim", "inv Alice")
            .contains("[console] Alice slot 0: 20 minecraft:iron_ingot (held)"));

        List<String> s = screen("click 165 66", "type dia");
        assertTrue(s.contains("[minecraft:diamond]") && !s.contains("[minecraft:dirt]") && s.contains("1/1"), s.toString());
        assertTrue(screen("click " + cell(0)).contains("✔ Bought 1 x Diamond."));
        // Shift buys the whole remaining stack: 40 − 1 = 39.
        assertTrue(screen("click " + cell(0) + " shift").contains("✔ Bought 39 x Diamond."));
        assertTrue(run("inv Alice").contains("[console] Alice slot 1: 40 minecraft:diamond"));
        // 40 x 2,00 paid by Alice; Bob gets it less the 10 % market tax.
        assertEquals(100000 - 8000, balance("Alice"));
        assertEquals(100000 + 7200, balance("Bob"));
    }

    /** G2: buy from the server shop (left click), sell (right click, and a click on an inventory slot). */
    @Test
    void shopBuysAndSells() {
        launch("client Alice", "/weltefen admin shop seed", "Alice: /marche", "click 190 30", "sleep 0.1");
        // Today's rotation decides which items the server sells and buys.
        List<ClientShopData.ShopItemView> items = ClientShopState.shopPage.items();
        int sell = 0;
        while (!items.get(sell).buys()) sell++;
        String sold = items.get(sell).key();
        int buy = 0;
        while (!items.get(buy).sells() || items.get(buy).key().equals(sold)) buy++;

        run("give Alice " + sold + " 5");
        long before = balance("Alice");
        assertTrue(has(screen("click " + cell(sell) + " right"), "✔ Sold 1 item(s)"));
        assertTrue(has(screen("click 165 260"), "✔ Sold 1 item(s)"));
        // 5 given, one sold from the grid and one from the slot, leaves 3.
        assertTrue(run("inv Alice").contains("[console] Alice slot 0: 3 " + sold + " (held)"));
        assertTrue(balance("Alice") > before);

        before = balance("Alice");
        assertTrue(has(screen("click " + cell(buy)), "✔ Bought 1 item(s)"));
        assertTrue(run("inv Alice").contains("[console] Alice slot 1: 1 " + items.get(buy).key()));
        assertTrue(balance("Alice") < before);
    }

    /** G8: the shop opened within 3 s of leaving the Re:Craft menu shows ◄, which (like Esc) reopens it. */
    @Test
    void backArrowReopensTheMenu() {
        launch("client Alice", "menu", "esc", "Alice: /marche");
        assertTrue(screen().contains("◄"));
        // 165 19 is the ◄ arrow, and the menu reopens at the window's 480x287.
        assertEquals("MenuScreen \"Menu\" 480x287", screen("click 165 19").get(0));
        // Closing the menu again stamps it again; Esc on the shop then goes back to the menu too.
        assertTrue(screen("esc", "Alice: /marche").contains("◄"));
        assertEquals("MenuScreen \"Menu\" 480x287", screen("esc").get(0));
    }
}

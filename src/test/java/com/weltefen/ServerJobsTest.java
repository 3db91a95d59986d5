package com.weltefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.util.Monascales;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S1–S5 through the host; chat lines read as French sentences for players with no language choice (issue 10). */
class ServerJobsTest extends HostFixture {

    @AfterEach
    void stop() {
        // CONFIG outlives the per-test folder, so values changed by a test are put back for the
        // tests that follow.
        WELTEFENConfig.CONFIG.startingBalance.set(1000.0);
        WELTEFENConfig.CONFIG.allowPay.set(true);
    }

    /** What the player was told in this run, from the given output line on. */
    private List<String> told(String name, int from) {
        List<String> out = host.output();
        return out.subList(from, out.size()).stream()
                .filter(l -> l.startsWith("[" + name + "] ")).map(l -> l.substring(name.length() + 3)).toList();
    }

    private static String money(long cents) {
        return Monascales.displayNeutral(cents).getString();
    }

    /** No chat line shows a raw translation key. */
    private void noKeys() {
        // Matches strings shaped like "weltefen.mail.auction_won": the prefix and then at least
        // two lowercase segments.
        host.output().forEach(l -> assertFalse(l.matches(".*weltefen\\.[a-z_]+\\.[a-z_].*"), l));
    }

    /** S1: the config file is written with its defaults; values changed in it are read at the next start. */
    @Test
    void configFileCreatedThenRead() throws Exception {
        start();
        Path toml = run.resolve("config/weltefen-common.toml");
        String text = Files.readString(toml, StandardCharsets.UTF_8);
        assertTrue(text.contains("startingBalance = 1000.0"), text);
        assertTrue(text.contains("allowPay = true"));
        // Stopped before the edit, so the changed values are read only by the next start.
        host.stop();

        Files.writeString(toml, text.replace("startingBalance = 1000.0", "startingBalance = 250.0")
                .replace("allowPay = true", "allowPay = false"), StandardCharsets.UTF_8);
        start("join Alice", "join Bob");
        int mark = host.output().size();
        host.line("Alice: /pay Bob 1");
        // 250.0 becomes 25_000 cents. The refused /pay leaves both balances at that.
        assertEquals(25_000, balance("Alice"));
        assertEquals(List.of("! Les paiements entre joueurs sont désactivés."), told("Alice", mark));
        assertEquals(25_000, balance("Bob"));
    }

    /** S2: a new player gets the starting balance and one welcome; coming back keeps the balance, no second welcome. */
    @Test
    void joinWelcomesOnceAndKeepsBalance() {
        start("join Alice");
        // The default 1000.0 starting balance, in cents.
        assertEquals(100_000, balance("Alice"));
        String welcome = "! Bienvenue ! Solde de départ : " + Monascales.formatWithSymbol(100_000)
                + ". Aide : /weltefen [/weltefen]";
        assertEquals(List.of(welcome), told("Alice", 0));

        // 5 ɱ is 500 cents, hence 100_500 after the rejoin.
        host.line("/weltefen admin eco give Alice 5");
        host.line("leave Alice");
        int mark = host.output().size();
        host.line("join Alice");
        assertEquals(100_500, balance("Alice"));
        assertTrue(told("Alice", mark).isEmpty());
    }

    /** S3: own balance and its bare aliases; another's balance for an op only (the aliases carry the argument). */
    @Test
    void balanceAndAliases() {
        // 42 ɱ is 4_200 cents, the figure shown to an op below.
        start("join Alice", "join Bob", "/weltefen admin eco set Bob 42");
        int mark = host.output().size();
        for (String c : List.of("balance", "bal", "money", "coins", "monascales")) host.line("Alice: /" + c);
        String self = "! Ton solde : " + money(100_000);
        assertEquals(List.of(self, self, self, self, self), told("Alice", mark));

        mark = host.output().size();
        host.line("Alice: /balance Bob");
        host.line("Alice: /bal Bob");
        List<String> refused = told("Alice", mark);
        assertEquals(2, refused.size());
        // Without op the extra argument is rejected as a command syntax error, not by a mod
        // message.
        refused.forEach(l -> assertTrue(l.startsWith("Incorrect argument for command"), l));

        host.line("op Alice");
        mark = host.output().size();
        host.line("Alice: /balance Bob");
        host.line("Alice: /monascales Bob");
        String other = "! Solde de Bob : " + money(4_200);
        assertEquals(List.of(other, other), told("Alice", mark));
        noKeys();
    }

    /** S4: both balances move; self-pay and insufficient funds are refused and move nothing. */
    @Test
    void payMovesBothBalancesAndRefuses() {
        start("join Alice", "join Bob");
        int mark = host.output().size();
        // 12.5 ɱ is 1_250 cents: 100_000 - 1_250 = 98_750 and 100_000 + 1_250 = 101_250.
        host.line("Alice: /pay Bob 12.5");
        assertEquals(98_750, balance("Alice"));
        assertEquals(101_250, balance("Bob"));
        assertEquals(List.of("! Tu as reçu " + Monascales.formatWithSymbol(1_250) + " de Alice."), told("Bob", mark));

        mark = host.output().size();
        host.line("Alice: /pay Alice 1");
        // 987.51 ɱ is 98_751 cents, one cent more than the 98_750 left.
        host.line("Alice: /pay Bob 987.51");
        assertEquals(98_750, balance("Alice"));
        assertEquals(101_250, balance("Bob"));
        assertEquals(List.of("! Tu ne peux pas te payer toi-même.",
                "! Fonds insuffisants : il faut " + Monascales.formatWithSymbol(98_751) + "."), told("Alice", mark));
        noKeys();
    }

    /** S5: /weltefen and /weltefen help list the commands; the admin line only for an op. */
    @Test
    void helpShowsAdminLineToOpsOnly() {
        start("join Alice", "join Bob", "op Bob");
        int mark = host.output().size();
        host.line("Alice: /weltefen");
        List<String> help = told("Alice", mark);
        assertEquals("! Commandes WELTEFEN", help.get(0));
        // A header plus six command lines. An op gets an eighth line, the admin one, last.
        assertEquals(7, help.size());
        assertTrue(help.contains("/balance : ton solde [/balance]"), help.toString());

        mark = host.output().size();
        host.line("Alice: /weltefen help");
        assertEquals(help, told("Alice", mark));

        mark = host.output().size();
        host.line("Bob: /weltefen help");
        List<String> admin = told("Bob", mark);
        assertEquals(8, admin.size());
        assertEquals("/weltefen admin <...> : administration", admin.get(7));
        noKeys();
    }
}

package com.weltefen.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltefen.HostFixture;
import com.weltefen.log.WELTEFENLog;
import com.weltefen.util.Monascales;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** T1–T5 through the host: a terminal placed, priced, paid at, declined, left to lapse and broken. */
class PaymentTerminalTest extends HostFixture {

    private static final class_2338 POS = new class_2338(0, 64, 0);

    @AfterEach
    void stop() {
        // Requests live in a static map: none may outlive the test.
        PaymentRequests.dropAt(POS);
    }

    /** The host's "block" line for the terminal, without the position. */
    private String block() {
        host.line("block 0 64 0");
        List<String> out = host.output();
        // The last output line is the one this "block" line produced.
        return out.get(out.size() - 1).replace("[console] 0 64 0: ", "");
    }

    /** The player's latest request id, as the audit log (flushed every second) records it. */
    private String lastRequest(String name) throws IOException {
        // Waiting one second lets the audit log flush; the latest matching line wins, and null is
        // returned if none is found.
        host.line("sleep 1");
        String id = null;
        for (String l : Files.readAllLines(WELTEFENLog.path())) {
            JsonObject o = JsonParser.parseString(l).getAsJsonObject();
            if (o.get("type").getAsString().equals("TERMINAL_REQUEST") && name.equals(o.get("actorName").getAsString())) {
                id = o.get("id").getAsString();
            }
        }
        return id;
    }

    /** T1–T4: owner recorded, price set only by the owner looking at it, one request per payer, paid with a pulse. */
    @Test
    void ownerPricesAndAnotherPlayerPays() throws IOException {
        // Alice prices before looking at the terminal and Bob is not the owner, so both price
        // commands are refused.
        start("join Alice", "join Bob", "give Alice weltefen:payment_terminal", "place Alice 0 64 0",
            "Alice: /weltefen terminal price 5 coffee", "look Bob 0 64 0", "Bob: /weltefen terminal price 1");
        PaymentTerminalBlockEntity be = (PaymentTerminalBlockEntity) host.server().method_30002().method_8321(POS);
        assertEquals("Alice", be.ownerName());
        assertEquals(0L, be.price());

        host.line("look Alice 0 64 0");
        host.line("Alice: /weltefen terminal price 5 coffee");
        // 5 coins is stored as 500 cents.
        assertEquals(500L, be.price());
        // The owner's own use and Bob's second use are refused: one request only.
        for (String l : List.of("use Alice 0 64 0", "use Bob 0 64 0", "use Bob 0 64 0")) host.line(l);
        // comparator=1 shows that exactly one request is pending: Bob's first.
        assertEquals("weltefen:payment_terminal[powered=false,pending=true] power=0 comparator=1 light=6", block());

        host.line("Bob: /weltefen confirm " + lastRequest("Bob"));
        // The 500 cents move from Bob's 100 000 to Alice's.
        assertEquals(100_500L, balance("Alice"));
        assertEquals(99_500L, balance("Bob"));
        assertTrue(host.output().get(host.output().size() - 1).startsWith("[Alice]"));
        assertEquals("weltefen:payment_terminal[powered=true,pending=false] power=15 comparator=0 light=9", block());
        // The pulse is over within 1.5 s.
        host.line("sleep 1.5");
        assertEquals("weltefen:payment_terminal[powered=false,pending=false] power=0 comparator=0 light=3", block());
    }

    /** T4–T5: a declined request is gone, a lapsed one puts the lamp out, breaking drops the open ones. */
    @Test
    void declinedLapsedAndBrokenRequestsLeaveTheTerminal() throws IOException {
        start("join Alice", "join Bob", "join Carol", "give Alice weltefen:payment_terminal 2", "place Alice 0 64 0",
            "look Alice 0 64 0",
            "Alice: /weltefen terminal price 5", "use Bob 0 64 0");
        String id = lastRequest("Bob");
        host.line("Bob: /weltefen decline " + id);
        // A declined request can no longer be confirmed, so Bob's balance does not change.
        host.line("Bob: /weltefen confirm " + id);
        assertEquals(100_000L, balance("Bob"));
        assertTrue(block().contains("pending=false] power=0 comparator=0"));

        host.line("use Bob 0 64 0");
        // The request lapses when the tick time is set 60 s ahead.
        PaymentRequests.tick(host.server(), System.currentTimeMillis() + 60_000L);
        assertTrue(block().contains("pending=false] power=0 comparator=0 light=3"));

        for (String l : List.of("use Bob 0 64 0", "use Carol 0 64 0")) host.line(l);
        // Bob and Carol each have one request open, which gives comparator=2.
        assertTrue(block().endsWith("comparator=2 light=6"));
        host.line("break 0 64 0");
        assertEquals("minecraft:air power=0 comparator=0 light=0", block());
        // A new terminal in the same place: Bob is not "already asked", and only his new request counts.
        for (String l : List.of("place Alice 0 64 0", "Alice: /weltefen terminal price 5", "use Bob 0 64 0")) host.line(l);
        // Breaking the terminal dropped the old requests, so only Bob's new one counts.
        assertTrue(block().endsWith("comparator=1 light=6"));
    }

    /** T1/T2: the terminal comes from the item in hand (used up; an empty hand places nothing) and is back, priced, after a restart. */
    @Test
    void placedTerminalAndItsPriceSurviveARestart() {
        start("join Alice", "join Bob", "give Alice weltefen:payment_terminal", "place Alice 0 64 0",
            "place Alice 1 64 0", "look Alice 0 64 0", "Alice: /weltefen terminal price 12.5 Lamp", "block 1 64 0");
        assertEquals("[console] 1 64 0: minecraft:air power=0 comparator=0 light=0", host.output().get(host.output().size() - 1));
        assertTrue(player("Alice").method_6047().method_7960());
        host.stop();

        start("join Alice", "join Bob");
        host.line("use Bob 0 64 0");
        List<String> out = host.output();
        // The request message is the second-to-last line; 12.5 coins is 1 250 cents.
        assertEquals("[Bob] ! Alice demande " + Monascales.formatWithSymbol(1_250) + " (Lamp).", out.get(out.size() - 2));
    }
}

package com.weltefen.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weltefen.HostFixture;

import org.junit.jupiter.api.Test;

/** S9–S10 through the host: /weltefen admin eco and setprice/resetprice. */
class AdminEcoPriceTest extends HostFixture {

    /** S9: give to every player, take clamped at 0, set, reset to the starting balance; a non-op is refused. */
    @Test
    void ecoGiveTakeSetReset() {
        start("join Alice", "join Bob", "Alice: /weltefen admin eco give Alice 500");
        // Alice is not op, so her give is refused and she keeps the starting 100 000.
        assertEquals(100_000L, balance("Alice"));

        host.line("/weltefen admin eco give @a 5");
        assertEquals(100_500L, balance("Alice"));
        assertEquals(100_500L, balance("Bob"));
        // 2 000,00 is more than Bob's 1 005,00, so the balance stops at 0.
        assertEquals("[console] ! TAKE Bob : nouveau solde 0,00 ɱ", say("/weltefen admin eco take Bob 2000"));
        assertEquals(0L, balance("Bob"));
        // A dot decimal: 12.34 is 1 234 cents.
        host.line("/weltefen admin eco set Alice 12.34");
        assertEquals(1_234L, balance("Alice"));
        host.line("/weltefen admin eco reset @a");
        assertEquals(100_000L, balance("Alice"));
        assertEquals(100_000L, balance("Bob"));
    }

    /** S10: setprice moves only the held item's price; resetprice brings back its base value; empty hand refused. */
    @Test
    void setPriceAndResetPriceOnHeldItem() {
        start("join Alice", "op Alice", "give Alice minecraft:diamond 1", "give Alice minecraft:emerald 1");
        assertEquals("[Alice] ! Prix de base de Diamond fixé à 42,00 ɱ.", say("Alice: /weltefen admin setprice 42"));
        assertEquals("[Alice] ! Cours de Diamond : 42,00 ɱ", say("Alice: /weltefen price"));
        host.line("select Alice 1");
        // The emerald keeps its own price.
        assertEquals("[Alice] ! Cours de Emerald : 80,00 ɱ", say("Alice: /weltefen price"));

        host.line("select Alice 0");
        host.line("Alice: /weltefen admin resetprice");
        assertEquals("[Alice] ! Cours de Diamond : 120,00 ɱ", say("Alice: /weltefen price"));

        // Slot 8 is empty.
        host.line("select Alice 8");
        assertEquals("[Alice] ! Tiens un objet en main.", say("Alice: /weltefen admin setprice 42"));
    }
}

package com.weltefen.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weltefen.HostFixture;
import com.weltefen.market.Listing;
import com.weltefen.persistence.WELTEFENSavedData;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** S6–S8 through the host: /weltefen price, sell and claim as a player types them. */
class PlayerCommandsTest extends HostFixture {

    /** S6: the held item's price, another item's once another slot is selected; an empty hand is refused. */
    @Test
    void priceOfHeldItem() {
        // A fresh player holds nothing yet, so the empty-hand refusal is checked before any give.
        start("join Alice");
        assertEquals("[Alice] ! Tiens un objet en main.", say("Alice: /weltefen price"));
        host.line("give Alice minecraft:diamond 2");
        host.line("give Alice minecraft:dirt 3");
        assertEquals("[Alice] ! Cours de Diamond : 120,00 ɱ", say("Alice: /weltefen price"));
        // The two diamonds fill slot 0 and the dirt lands in slot 1, so selecting slot 1 puts the
        // dirt in hand.
        host.line("select Alice 1");
        assertEquals("[Alice] ! Cours de Dirt : 0,20 ɱ", say("Alice: /weltefen price"));
    }

    /** S7: the held item is listed, taken from the held slot then from another; too many or too dear refused. */
    @Test
    void sellListsHeldItem() {
        start("join Alice", "give Alice minecraft:diamond 70", "give Alice minecraft:dirt 5");
        class_3222 alice = player("Alice");
        class_1799 diamond = alice.method_31548().field_7547.get(0).method_7972();
        // The 70 diamonds fill slot 0 (64) and slot 1 (6), so the dirt lands in slot 2.
        class_1799 dirt = alice.method_31548().field_7547.get(2).method_7972();

        // The count covers the whole inventory (64 + 6 = 70 across two slots), not just the held
        // slot.
        assertEquals("[Alice] ! Pas assez d'objets : 70 sur 71.", say("Alice: /weltefen sell 71 5"));
        // 10 000 001 is one coin over the 10 000 000,00 ceiling.
        assertEquals("[Alice] ! Prix invalide : entre 0,01 ɱ et 10 000 000,00 ɱ.",
                say("Alice: /weltefen sell 10 10000001"));
        // Both refusals must leave every diamond in the inventory.
        assertEquals(70, count(alice, diamond));

        // 66 is more than the 64 in the held slot, so 2 more come from slot 1, leaving 4 there;
        // the dirt is untouched.
        assertEquals("[Alice] ! Mis en vente : 66 x Diamond.", say("Alice: /weltefen sell 66 2.5"));
        assertEquals(4, count(alice, diamond));
        assertEquals(5, count(alice, dirt));
        List<Listing> listed = WELTEFENSavedData.get(host.server()).market().getPlayerListings(alice.method_5667());
        assertEquals(1, listed.size());
        assertEquals(66, listed.get(0).quantity());
        // 2.5 coins is stored as 250 cents.
        assertEquals(250L, listed.get(0).unitPriceCents());
        host.line("/weltefen admin info");
        // Exactly one line counts, because the output keeps every earlier line.
        assertEquals(1, host.output().stream().filter("[console] Offres : 1"::equals).count());
    }

    /** S8: with nothing in the mailbox (a listing is not mail) the claim is refused. */
    @Test
    void claimWithEmptyMailboxRefused() {
        // Listing the 3 diamonds removes them from the inventory but puts nothing in the mailbox.
        start("join Alice", "give Alice minecraft:diamond 3", "Alice: /weltefen sell 3 5");
        assertEquals("[Alice] ! Aucun courrier à récupérer.", say("Alice: /weltefen claim"));
    }
}

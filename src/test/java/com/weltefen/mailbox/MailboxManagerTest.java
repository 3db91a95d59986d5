/*
 * Exercises the mailbox kept in the server's saved data through host command lines. A listing
 * cleared by an admin comes back as mail in stacks of 64 and 36, and a claim moves it into the
 * inventory. A claim on another player's entry is refused, and entries reload unchanged after a
 * restart. box() looks the manager up on every call, so after a new Host it reads the reloaded
 * data rather than a stale reference.
 */
package com.weltefen.mailbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.HostFixture;
import com.weltefen.persistence.WELTEFENSavedData;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Mailbox through the host: split on mailing, claim, refusals, persistence. */
class MailboxManagerTest extends HostFixture {

    private MailboxManager box() {
        // Looked up fresh each time, so it always follows the current host's server.
        return WELTEFENSavedData.get(host.server()).mailbox();
    }

    /** S7 + S11 + S8: 100 listed diamonds cleared by an admin come back as 64 + 36, then all claimed. */
    @Test
    void clearedListingIsSplitAndClaimedBack() {
        host = new Host(run);
        host.line("join Alice");
        host.line("give Alice minecraft:diamond 100");
        class_3222 alice = player("Alice");
        // A copy of the first slot's stack serves as the diamond template for counting and for
        // addItems.
        class_1799 diamond = alice.method_31548().field_7547.get(0).method_7972();
        host.line("Alice: /weltefen sell 100 5");
        // All 100 diamonds have left the inventory for the listing.
        assertEquals(0, count(alice, diamond));

        host.line("/weltefen admin clearlistings Alice");
        // Item counts of Alice's entries, in order.
        assertEquals(List.of(64, 36), box().get(alice.method_5667()).stream()
                .map(m -> m.stack().method_7947()).toList());

        host.line("Alice: /weltefen claim");
        // Both entries are claimed, bringing the count back to 100.
        assertEquals(100, count(alice, diamond));
        assertTrue(box().get(alice.method_5667()).isEmpty());
    }

    /** Another player's id is refused; what does not fit stays in the mail. */
    @Test
    void claimRefusesOthersMailAndKeepsTheRest() {
        host = new Host(run);
        host.line("join Alice");
        host.line("join Bob");
        host.line("give Alice minecraft:diamond 60");
        // 2240 / 64 = 35 full dirt slots, and the 36th slot holds the 60 diamonds.
        host.line("give Alice minecraft:dirt 2240"); // 35 full slots: 4 more diamonds fit
        class_3222 alice = player("Alice");
        UUID bob = player("Bob").method_5667();
        class_1799 diamond = alice.method_31548().field_7547.get(0).method_7972();
        // Arguments: recipient, item template, count, reason key and timestamp.
        box().addItems(bob, diamond, 5, "weltefen.mail.auction_won", 1L);
        box().addItems(alice.method_5667(), diamond, 10, "weltefen.mail.auction_won", 1L);

        // Refused, and Bob's entry keeps its 5 items.
        assertFalse(box().claim(alice, box().get(bob).get(0).id()));
        assertEquals(5, box().get(bob).get(0).stack().method_7947());

        // Returns false even though 4 of the 10 were taken: 60 + 4 = 64 in the inventory and 6
        // left in the mail.
        assertFalse(box().claim(alice, box().get(alice.method_5667()).get(0).id()));
        assertEquals(64, count(alice, diamond));
        assertEquals(6, box().get(alice.method_5667()).get(0).stack().method_7947());
    }

    /** S18: entries are back, unchanged, after a restart on the same run folder. */
    @Test
    void mailSurvivesRestart() {
        host = new Host(run);
        host.line("join Alice");
        host.line("give Alice minecraft:diamond 1");
        class_3222 alice = player("Alice");
        UUID id = alice.method_5667();
        class_1799 diamond = alice.method_31548().field_7547.get(0).method_7972();
        // 70 is more than one stack, so before may hold several entries; the loop compares them
        // pairwise in order.
        box().addItems(id, diamond, 70, "weltefen.mail.listing_expired", 1234L);
        List<MailEntry> before = box().get(id);
        // Stopping, then starting a new Host on the same run folder, is the restart.
        host.stop();

        host = new Host(run);
        List<MailEntry> after = box().get(id);
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            MailEntry a = before.get(i), b = after.get(i);
            assertEquals(a.id(), b.id());
            assertEquals(a.stack().method_7947(), b.stack().method_7947());
            // Checks the item itself alongside the count compared above.
            assertTrue(class_1799.method_31577(a.stack(), b.stack()));
            assertEquals("weltefen.mail.listing_expired", b.reasonKey());
            assertEquals(1234L, b.timestamp());
        }
    }
}

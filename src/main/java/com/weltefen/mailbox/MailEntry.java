package com.weltefen.mailbox;

import com.weltefen.util.StackNbt;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

/**
 * One mailbox entry: an item stack (at most one full stack) or an amount of money waiting to be
 * claimed by its owner.
 */
public final class MailEntry {

    private final UUID id;
    private final long cents;
    /**
     * Never null; EMPTY for money mail. A partial claim shrinks it in place to what is left.
     */
    private final class_1799 stack;
    private final String reasonKey;
    private final long timestamp;

    public MailEntry(UUID id, long cents, class_1799 stack, String reasonKey, long timestamp) {
        this.id = id;
        this.cents = cents;
        // A null stack becomes EMPTY and a null reason becomes "", so neither field is ever null.
        this.stack = stack == null ? class_1799.field_8037 : stack;
        this.reasonKey = reasonKey == null ? "" : reasonKey;
        this.timestamp = timestamp;
    }

    public UUID id() { return id; }
    /**
     * Money mail carries cents and no items.
     */
    public boolean isMoney() { return cents > 0 && stack.method_7960(); }
    /** Amount in cents. */
    public long cents() { return cents; }
    public class_1799 stack() { return stack; }
    public String reasonKey() { return reasonKey; }
    /** Creation time, epoch millis. */
    public long timestamp() { return timestamp; }

    public class_2487 save(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_25927("id", id);
        tag.method_10544("cents", cents);
        tag.method_10566("item", StackNbt.save(registries, stack));
        tag.method_10582("reason", reasonKey);
        tag.method_10544("ts", timestamp);
        return tag;
    }

    public static MailEntry load(class_2487 tag, class_7225.class_7874 registries) {
        // The owner is not part of the entry tag; MailboxManager stores it beside each saved
        // entry.
        return new MailEntry(
                tag.method_25926("id"),
                tag.method_10537("cents"),
                StackNbt.load(registries, tag.method_10562("item")),
                tag.method_10558("reason"),
                tag.method_10537("ts"));
    }
}

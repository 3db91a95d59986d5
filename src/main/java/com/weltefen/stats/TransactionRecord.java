/*
 * Immutable log entry holding a type, description, quantity, signed amount and timestamp, written
 * to a tag by save() and read back by load().
 */
package com.weltefen.stats;

/**
 * One audit-log entry. Serialised into the world NBT and capped at
 * {@link StatsManager#MAX_HISTORY} entries per player.
 */
public final class TransactionRecord {
    public enum Type {
        SALE, PURCHASE, AUCTION_SALE, AUCTION_WIN,
        TRADE_OPEN, TRADE_CLOSE, LIQUIDATION,
        PAY_SENT, PAY_RECEIVED, TAX, ADMIN
    }

    private final Type type;
    private final String description;
    private final int quantity;
    private final long amountCents; // signed — negative for cost, positive for income
    private final long timestamp;

    public TransactionRecord(Type type, String description, int quantity, long amountCents, long timestamp) {
        this.type = type;
        // A null description is stored as an empty string, so save() always has a value to write.
        this.description = description == null ? "" : description;
        this.quantity = quantity;
        this.amountCents = amountCents;
        this.timestamp = timestamp;
    }

    public Type  type()         { return type; }
    public String description() { return description; }
    public int   quantity()     { return quantity; }
    public long  amountCents()  { return amountCents; }
    public long  timestamp()    { return timestamp; }

    public net.minecraft.class_2487 save() {
        net.minecraft.class_2487 tag = new net.minecraft.class_2487();
        // The type is stored by constant name, so reordering the enum is harmless but renaming a
        // constant changes how older saves load.
        tag.method_10582("type", type.name());
        tag.method_10582("desc", description);
        tag.method_10569("qty", quantity);
        tag.method_10544("amt", amountCents);
        tag.method_10544("ts", timestamp);
        return tag;
    }

    public static TransactionRecord load(net.minecraft.class_2487 tag) {
        Type t;
        // An unrecognised type name makes valueOf throw, and the record is kept as ADMIN instead
        // of failing the whole load.
        try { t = Type.valueOf(tag.method_10558("type")); } catch (IllegalArgumentException e) { t = Type.ADMIN; }
        return new TransactionRecord(
            t,
            tag.method_10558("desc"),
            tag.method_10550("qty"),
            tag.method_10537("amt"),
            tag.method_10537("ts"));
    }
}

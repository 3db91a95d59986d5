package com.weltefen.terminal;

import java.util.UUID;

/**
 * What a payment terminal remembers: who owns it and its open invoice
 * (price in cents and a label). Saved with the block entity's NBT.
 */
public class PaymentTerminalBlockEntity extends net.minecraft.class_2586 {

    /** Null for a terminal nobody placed. */
    private UUID owner;
    /**
     * "" for an unowned terminal, so the name field is never null when saved.
     */
    private String ownerName = "";

    /** Cents; 0 means no open invoice. */
    private long price;

    /** Never null; "" means none. */
    private String label = "";

    public PaymentTerminalBlockEntity(net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {
        super(WELTEFENTerminal.BLOCK_ENTITY, pos, state);
    }

    public boolean hasOwner() { return owner != null; }

    public UUID owner() { return owner; }

    public String ownerName() { return ownerName; }

    public long price() { return price; }

    public String label() { return label; }

    /** Set by the block when a player places it. */
    void setOwner(UUID id, String name) {
        owner = id;
        ownerName = name;
        method_5431();
    }

    /** Sets the open invoice. A null label keeps the current one; 0 cents clears the price. */
    public void setPrice(long cents, String label) {
        price = cents;
        if (label != null) this.label = label;
        method_5431();
    }

    @Override
    protected void method_11007(net.minecraft.class_2487 nbt) {
        super.method_11007(nbt);
        // Omitted when there is no owner; load then reads the missing key as no owner.
        if (owner != null) nbt.method_25927("owner", owner);
        nbt.method_10582("ownerName", ownerName);
        nbt.method_10544("price", price);
        nbt.method_10582("label", label);
    }

    @Override
    public void method_11014(net.minecraft.class_2487 nbt) {
        super.method_11014(nbt);
        // Missing keys read as no owner, no price and no label.
        owner = nbt.method_25928("owner") ? nbt.method_25926("owner") : null;
        // Every field is overwritten, so no value from before the load lingers.
        ownerName = nbt.method_10558("ownerName");
        price = nbt.method_10537("price");
        label = nbt.method_10558("label");
    }
}

/*
 * Holds one market offer: seller id and name, a one-item template stack, a remaining quantity, a
 * unit price in integer cents, and creation and expiry times in milliseconds. Quantity is the only
 * mutable field; the market lowers it as purchases fill the offer. save and load use the same
 * eight tag keys, so a listing round-trips through persistent storage, with the item stack itself
 * handled by StackNbt.
 */
package com.weltefen.market;

import com.weltefen.util.ItemKeys;
import com.weltefen.util.StackNbt;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

/**
 * A single market listing: one item stack template offered at a fixed unit price.
 */
public final class Listing {

    private final UUID id;
    private final UUID seller;
    private final String sellerName;
    /**
     * Kept at count one so it can serve as a per-unit matching key and delivery template, while
     * the amount on offer lives in quantity.
     */
    private final class_1799 template; // count 1
    /**
     * Not final: buy lowers it through setQuantity and drops the listing from the market once it
     * reaches zero or below.
     */
    private int quantity;
    private final long unitPriceCents;
    private final long createdAt;
    /**
     * Zero means the listing never expires; see isExpired.
     */
    private final long expiresAt;

    public Listing(UUID id, UUID seller, String sellerName, class_1799 template, int quantity,
                   long unitPriceCents, long createdAt, long expiresAt) {
        this.id = id;
        this.seller = seller;
        // A null name becomes "?" so save never has to write a null string.
        this.sellerName = sellerName == null ? "?" : sellerName;
        this.template = template;
        this.quantity = quantity;
        this.unitPriceCents = unitPriceCents;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    public UUID id() { return id; }
    public UUID seller() { return seller; }
    public String sellerName() { return sellerName; }
    public class_1799 template() { return template; }
    public int quantity() { return quantity; }
    /**
     * No range check here; the caller keeps the value meaningful.
     */
    public void setQuantity(int q) { this.quantity = q; }
    public long unitPriceCents() { return unitPriceCents; }
    public long createdAt() { return createdAt; }
    public long expiresAt() { return expiresAt; }

    public boolean isExpired(long nowMillis) {
        // A non-positive expiresAt disables expiry; otherwise the bound is inclusive, so with
        // expiresAt 1000 a check at now 1000 already counts as expired.
        return expiresAt > 0 && nowMillis >= expiresAt;
    }

    public String itemKey() { return ItemKeys.of(template); }

    /**
     * qty is widened to long before multiplying, e.g. 250 cents times 4 gives 1000 cents.
     */
    public long totalForCents(int qty) { return unitPriceCents * qty; }

    public String displayName() { return template.method_7964().getString(); }

    public class_2487 save(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_25927("id", id);
        tag.method_25927("seller", seller);
        tag.method_10582("sellerName", sellerName);
        tag.method_10566("item", StackNbt.save(registries, template));
        tag.method_10569("qty", quantity);
        tag.method_10544("price", unitPriceCents);
        tag.method_10544("created", createdAt);
        tag.method_10544("expires", expiresAt);
        return tag;
    }

    /**
     * Reads back exactly the keys written by save and rebuilds the listing through the
     * constructor, so the same null-name rule applies.
     */
    public static Listing load(class_2487 tag, class_7225.class_7874 registries) {
        return new Listing(
                tag.method_25926("id"),
                tag.method_25926("seller"),
                tag.method_10558("sellerName"),
                StackNbt.load(registries, tag.method_10562("item")),
                tag.method_10550("qty"),
                tag.method_10537("price"),
                tag.method_10537("created"),
                tag.method_10537("expires")
        );
    }
}

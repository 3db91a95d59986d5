/*
 * Holds one auction's state: the listed stack and quantity, the seller, the start and buyout
 * prices in cents, the leading bid and the closing time in epoch millis. Callers ask minNextBid
 * for the lowest acceptable bid and record a new leader with setBid, which replaces the previous
 * bidder and amount as given. isEnded and remainingMillis compare a supplied clock against endsAt.
 * save and load round-trip the state through an NBT compound, writing the bidder keys only when a
 * bid exists.
 */
package com.weltefen.auction;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.util.ItemKeys;
import com.weltefen.util.StackNbt;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

/**
 * Enchère : vendeur, prix de départ, palier minimal de relèvement (config)
 * et prix "achat immédiat" optionnel.
 */
public final class Auction {

  private final UUID id;
  private final UUID seller;
  private final String sellerName;
  private final class_1799 template;
  private final int quantity;

  /** Prix de départ (centimes). */
  private final long startPriceCents;
  /** Enchère la plus haute, 0 = aucune. */
  private long currentBidCents;
  /**
   * Null means no bid yet, and hasBid and minNextBid test this field rather than currentBidCents.
   */
  private UUID currentBidder;
  private String currentBidderName;

  /** Prix "achat immédiat" optionnel (centimes), 0 = absent. */
  private final long buyoutCents;

  private final long createdAt;
  private final long endsAt; // epoch millis de fin (clôture)

  public Auction(UUID id, UUID seller, String sellerName, class_1799 template, int quantity,
                 long startPriceCents, long buyoutCents, long createdAt, long endsAt) {
    this.id = id;
    this.seller = seller;
    this.sellerName = sellerName == null ? "?" : sellerName;
    this.template = template;
    this.quantity = quantity;
    this.startPriceCents = startPriceCents;
    this.currentBidCents = 0L;
    this.currentBidder = null;
    this.currentBidderName = "";
    this.buyoutCents = buyoutCents;
    this.createdAt = createdAt;
    this.endsAt = endsAt;
  }

  public UUID id() { return id; }
  public UUID seller() { return seller; }
  public String sellerName() { return sellerName; }
  public class_1799 template() { return template; }
  public int quantity() { return quantity; }
  public long startPriceCents() { return startPriceCents; }
  public long currentBidCents() { return currentBidCents; }
  public UUID currentBidder() { return currentBidder; }
  public String currentBidderName() { return currentBidderName; }
  public long buyoutCents() { return buyoutCents; }
  public long createdAt() { return createdAt; }
  public long endsAt() { return endsAt; }
  public boolean hasBuyout() { return buyoutCents > 0L; }
  public boolean hasBid() { return currentBidder != null; }

  public String itemKey() { return ItemKeys.of(template); }
  public String displayName() { return template.method_7964().getString(); }

  /**
   * The closing instant itself already counts as ended, so an auction with endsAt equal to now is
   * resolved, not open.
   */
  public boolean isEnded(long nowMillis) { return nowMillis >= endsAt; }

  public long remainingMillis(long nowMillis) {
    // Clamped so a past deadline reports zero instead of a negative duration.
    return Math.max(0L, endsAt - nowMillis);
  }

  /** Palier minimal pour la prochaine enchère (config : % de l'enchère courante). */
  public long minNextBid() {
    // The first bid only has to match the start price, with no increment added.
    if (currentBidder == null) return startPriceCents;
    double pct = WELTEFENConfig.CONFIG.auctionMinIncrementPercent.get();
    // Rounded to whole cents with a floor of one cent so a tiny bid still rises: at 5%, a bid of
    // 1000 needs 1050, a bid of 10 needs 11 (0.5 rounds up), and a bid of 1 gives 0.05, which
    // rounds to 0 and is lifted to 1, so it needs 2.
    long inc = Math.max(1L, Math.round(currentBidCents * pct / 100.0));
    return currentBidCents + inc;
  }

  /**
   * A null name is stored as "?" so the display and save paths never hold a null.
   */
  public void setBid(UUID bidder, String bidderName, long amountCents) {
    this.currentBidder = bidder;
    this.currentBidderName = bidderName == null ? "?" : bidderName;
    this.currentBidCents = amountCents;
  }

  // ---- persistence ----

  public class_2487 save(class_7225.class_7874 registries) {
    class_2487 tag = new class_2487();
    tag.method_25927("id", id);
    tag.method_25927("seller", seller);
    tag.method_10582("sellerName", sellerName);
    tag.method_10566("item", StackNbt.save(registries, template));
    tag.method_10569("qty", quantity);
    tag.method_10544("start", startPriceCents);
    tag.method_10544("bid", currentBidCents);
    // Bidder and bidderName are omitted when nobody has bid, and load relies on that absence to
    // keep currentBidder null.
    if (currentBidder != null) {
      tag.method_25927("bidder", currentBidder);
      tag.method_10582("bidderName", currentBidderName);
    }
    tag.method_10544("buyout", buyoutCents);
    tag.method_10544("created", createdAt);
    tag.method_10544("ends", endsAt);
    return tag;
  }

  public static Auction load(class_2487 tag, class_7225.class_7874 registries) {
    Auction a = new Auction(
        tag.method_25926("id"),
        tag.method_25926("seller"),
        tag.method_10558("sellerName"),
        StackNbt.load(registries, tag.method_10562("item")),
        tag.method_10550("qty"),
        tag.method_10537("start"),
        tag.method_10537("buyout"),
        tag.method_10537("created"),
        tag.method_10537("ends"));
    // The constructor always starts with no bid, so the saved amount and bidder are restored on
    // the new object afterwards.
    a.currentBidCents = tag.method_10537("bid");
    if (tag.method_25928("bidder")) {
      a.currentBidder = tag.method_25926("bidder");
      a.currentBidderName = tag.method_10558("bidderName");
    }
    return a;
  }
}

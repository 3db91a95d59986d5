package com.weltefen.trading;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.persistence.WELTEFENSavedData;
import com.weltefen.util.BaseValues;
import com.weltefen.util.ItemKeys;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * La bourse : one {@link MarketIndex} per item key, the price simulation, fills, open interest
 * and trading halts.
 * <p>
 * The {@code time} arguments are informational only: callers pass game ticks, wall-clock ms
 * or 0. Candles are stamped with {@link System#currentTimeMillis()}, so they compare with
 * {@link Position#openTime()}.
 */
public final class MarketDataManager {
    /** Plancher du cours : un centime, le plus petit montant affiché. */
    private static final double MIN_PRICE = 0.01;

    private final WELTEFENSavedData state;
    private final Map<String, MarketIndex> indices = new HashMap<>();
    private final Set<String> halted = new HashSet<>();
    private final Random random = new Random();
    // Fills kept out of the price by the anti-manipulation rule (affectsPrice == false).
    private long blockedImpactCount = 0;

    public MarketDataManager(WELTEFENSavedData state) {
        this.state = state;
    }

    public MarketIndex peek(String itemKey) { return indices.get(itemKey); }

    public Collection<MarketIndex> all() { return Collections.unmodifiableCollection(indices.values()); }

    public MarketIndex getOrCreate(String itemKey, long time) {
        MarketIndex idx = indices.get(itemKey);
        if (idx != null) return idx;
        boolean seed = WELTEFENConfig.CONFIG.seedPriceFromVanillaValue.get();
        double base = seed ? BaseValues.basePriceFor(itemKey) : WELTEFENConfig.CONFIG.defaultBasePrice.get();
        // Discovered only when seeding is on and BaseValues knows the key; with seeding off, every
        // new index starts undiscovered.
        idx = new MarketIndex(itemKey, base, base, seed && BaseValues.isKnown(itemKey));
        // A key that names no item (e.g. straight from a client packet) gets a detached index:
        // nothing junk is kept or saved.
        if (!ItemKeys.isValid(itemKey)) return idx;
        indices.put(itemKey, idx);
        state.method_80();
        return idx;
    }

    public long priceCents(String itemKey, long time) {
        return getOrCreate(itemKey, time).currentPriceCents();
    }

    public boolean isHalted(String itemKey) { return halted.contains(itemKey); }

    /** Returns the new state: true = now halted. */
    public boolean toggleHalt(String itemKey) {
        // add returns false for a key that is already halted; that key is then released.
        boolean nowHalted = halted.add(itemKey);
        if (!nowHalted) halted.remove(itemKey);
        state.method_80();
        return nowHalted;
    }

    public long blockedImpactCount() { return blockedImpactCount; }

    /**
     * One simulation step (every simTickIntervalTicks, unless paused): relative noise of
     * amplitude {@code volatility}, pull toward the reference by {@code meanReversion}, and a
     * drift from net open interest scaled by {@code speculationImpact} / {@code liquidity}.
     */
    public void tick(long gameTime) {
        if (indices.isEmpty()) return;
        WELTEFENConfig c = WELTEFENConfig.CONFIG;
        double volatility = c.volatility.get();
        double meanReversion = c.meanReversion.get();
        double speculation = c.speculationImpact.get();
        double liquidity = c.liquidity.get();
        // Candles take a wall-clock stamp, not gameTime.
        long now = System.currentTimeMillis();
        for (MarketIndex idx : indices.values()) {
            double p = idx.price();
            // Uniform noise in [-volatility, +volatility); e.g. 0.02 gives moves of up to 2 % per
            // step.
            double relative = volatility > 0 ? (random.nextDouble() * 2.0 - 1.0) * volatility : 0.0;
            // speculationImpact = 0 (défaut) : les positions ne déplacent pas le cours.
            if (speculation > 0) {
                // More long than short interest pushes the price up: 600 long, 100 short,
                // speculation 0.001 and liquidity 1000 add 0.0005.
                relative += speculation * (idx.openInterestLong() - idx.openInterestShort()) / liquidity;
            }
            // Reversion works from the price before this step. Example: p 10, reference 12,
            // relative 0.02 and meanReversion 0.1 give 10.2 + 0.2 = 10.4.
            double next = p * (1.0 + relative) + meanReversion * (idx.basePrice() - p);
            // The floor keeps a large negative step from taking the price to 0 or below.
            idx.moveTo(Math.max(MIN_PRICE, next), now);
        }
        // Marked once for all indices, not once per item.
        state.method_80();
    }

    /**
     * A fill at {@code unitPrice} (monascales per unit). The volume always counts; only a
     * price-affecting fill moves the price toward the fill price, by qty / (qty + liquidity),
     * and the reference by baseAdaptRate times that same weight.
     */
    public void recordFill(String itemKey, double unitPrice, int quantity, boolean affectsPrice, long time) {
        // A fill of 0 items or fewer is ignored before any index is created.
        if (quantity <= 0) return;
        MarketIndex idx = getOrCreate(itemKey, time);
        long now = System.currentTimeMillis();
        // Volume is counted before the price checks, so blocked fills and fills at price 0 still
        // add volume.
        idx.addVolume(quantity, now);
        if (!affectsPrice) {
            blockedImpactCount++;
        } else if (unitPrice > 0) {
            // Weight by volume against liquidity: a single cheap fill barely moves the price,
            // so moving it costs volume.
            double weight = quantity / (quantity + WELTEFENConfig.CONFIG.liquidity.get());
            // Example: price 10, a fill at 20, quantity 100 and liquidity 900 give a weight of 0.1
            // and a new price of 11.
            idx.moveTo(Math.max(MIN_PRICE, idx.price() + (unitPrice - idx.price()) * weight), now);
            // With rate 0.5, the same fill and a reference of 12, the reference becomes 12 + 8 ×
            // 0.5 × 0.1 = 12.4.
            double adapt = WELTEFENConfig.CONFIG.baseAdaptRate.get();
            // baseAdaptRate = 0 : référence figée.
            if (adapt > 0) idx.setBasePrice(idx.basePrice() + (unitPrice - idx.basePrice()) * adapt * weight);
        }
        state.method_80();
    }

    /** Open interest deltas in items (negative removes); never below 0. */
    public void addOpenInterest(String itemKey, double longDelta, double shortDelta, long time) {
        getOrCreate(itemKey, time).addOpenInterest(longDelta, shortDelta);
        state.method_80();
    }

    public class_2487 save(class_2487 tag) {
        class_2499 list = new class_2499();
        for (MarketIndex idx : indices.values()) list.add(idx.save());
        tag.method_10566("indices", list);
        class_2499 halts = new class_2499();
        // Each halted key is saved as a compound holding "key", so the list holds compounds like
        // the index list.
        for (String key : halted) {
            class_2487 h = new class_2487();
            h.method_10582("key", key);
            halts.add(h);
        }
        tag.method_10566("halted", halts);
        tag.method_10544("blockedImpact", blockedImpactCount);
        return tag;
    }

    /** {@code time} is unused: WELTEFENSavedData passes 0, candles carry their own stamps. */
    public void load(class_2487 tag, long time) {
        // Both are cleared first, so loading replaces the state instead of merging with it.
        indices.clear();
        halted.clear();
        class_2499 list = tag.method_10554("indices", 10);
        for (int i = 0; i < list.size(); i++) {
            MarketIndex idx = MarketIndex.load(list.method_10602(i));
            // Keyed by the saved key; if a key appears twice, the later index wins.
            indices.put(idx.itemKey(), idx);
        }
        class_2499 halts = tag.method_10554("halted", 10);
        for (int i = 0; i < halts.size(); i++) halted.add(halts.method_10602(i).method_10558("key"));
        blockedImpactCount = tag.method_10537("blockedImpact");
    }
}

/*
 * Tests the market-data side of the saved data directly, without a host. A new WELTEFENSavedData
 * gives its MarketDataManager; fills and ticks move the diamond index, and candles, open interest
 * and halts go through save and load. The config is static, and the after-each hook restores the
 * volatility and candle cap that two tests change.
 */
package com.weltefen.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.persistence.WELTEFENSavedData;

import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_5455;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * La bourse : effet des transactions sur le cours, simulation sans bruit, bougies et sauvegarde.
 * Config par defaut (liquidite 5000, retour a la moyenne 0.004, baseAdaptRate 0.1) ; le diamant
 * part de 120.
 */
class MarketDataManagerTest {

    private static final String DIAMOND = "minecraft:diamond";
    /**
     * JUnit makes a new test instance for each method, so every test starts from empty data.
     */
    private final WELTEFENSavedData data = new WELTEFENSavedData();
    private final MarketDataManager md = data.marketData();

    @AfterEach
    void restoreConfig() {
        WELTEFENConfig.CONFIG.volatility.set(0.02);
        WELTEFENConfig.CONFIG.maxCandlesPerItem.set(1440);
    }

    @Test
    void onlyPriceAffectingFillsMoveThePrice() {
        MarketIndex idx = md.getOrCreate(DIAMOND, 0L);
        assertEquals(120.0, idx.price());
        // The false flag marks a fill that must not move the price; it only raises the
        // blocked-impact counter, to 1.
        md.recordFill(DIAMOND, 240.0, 5000, false, 0L);
        assertEquals(120.0, idx.price());
        assertEquals(120.0, idx.basePrice());
        assertEquals(1L, md.blockedImpactCount());

        // 5000 items against a liquidity of 5000: halfway to the fill price; the base a tenth of that.
        md.recordFill(DIAMOND, 240.0, 5000, true, 0L);
        // The price moves 60, from 120 to 180, and the base moves a tenth of that: 120 + 6 = 126.
        assertEquals(180.0, idx.price(), 1e-9);
        assertEquals(126.0, idx.basePrice(), 1e-9);
        // The price-affecting fill does not raise the counter.
        assertEquals(1L, md.blockedImpactCount());
        PriceCandle c = idx.candleHistory().get(0);
        // Both fills are counted in the volume, 5000 + 5000, including the blocked one.
        assertEquals(10_000.0, c.volume());
        assertEquals(120.0, c.low(), 1e-9);
        assertEquals(180.0, c.high(), 1e-9);
    }

    @Test
    void withoutNoiseThePriceConvergesToTheBase() {
        WELTEFENConfig.CONFIG.volatility.set(0.0);
        MarketIndex idx = md.getOrCreate(DIAMOND, 0L);
        idx.setPrice(200.0);
        // speculationImpact defaults to 0: open interest must not move the price.
        md.addOpenInterest(DIAMOND, 1000.0, 0.0, 0L);
        md.tick(0L);
        // Reversion of 0.004 × (200 − 120) = 0.32 gives 199.68; the 1000 of open interest adds
        // nothing.
        assertEquals(200.0 - 0.004 * 80.0, idx.price(), 1e-9);
        double gap = idx.price() - 120.0;
        for (int i = 0; i < 2000; i++) {
            md.tick(0L);
            double g = idx.price() - 120.0;
            // The gap shrinks on every tick and never crosses below the base.
            assertTrue(g > 0 && g < gap);
            gap = g;
        }
        // If each tick keeps taking 0.4 % off the gap, 80 × 0.996^2001 is about 0.03.
        assertTrue(gap < 0.1, "gap " + gap);
    }

    @Test
    void candlesRollOverAndAreCapped() {
        WELTEFENConfig.CONFIG.maxCandlesPerItem.set(30);
        for (int qty = 1; qty <= 31; qty++) {
            // Shifts the existing candles back a minute so that the next fill, stamped 0, opens a
            // new candle.
            if (qty > 1) age(60_000L);
            md.recordFill(DIAMOND, 120.0, qty, true, 0L);
        }
        List<PriceCandle> candles = md.peek(DIAMOND).candleHistory();
        // Each of the 31 fills has its own candle with volume equal to qty; the cap of 30 drops
        // the oldest, the one with volume 1.
        assertEquals(30, candles.size());
        assertEquals(2.0, candles.get(0).volume());
        assertEquals(31.0, candles.get(29).volume());
        for (int i = 1; i < candles.size(); i++) {
            // Candles are kept oldest first, with strictly increasing start times.
            assertTrue(candles.get(i - 1).startTime() < candles.get(i).startTime());
        }
    }

    @Test
    void saveAndLoadKeepIndicesCandlesOpenInterestAndHalts() {
        md.recordFill(DIAMOND, 240.0, 5000, true, 0L);
        // Blocked, so only the counter and the candle volume change.
        md.recordFill(DIAMOND, 240.0, 10, false, 0L);
        md.addOpenInterest(DIAMOND, 2.5, 1.0, 0L);
        // Short interest goes from 1.0 to 1.0 − 3.0 and, as checked below, is kept at 0.0.
        md.addOpenInterest(DIAMOND, 0.0, -3.0, 0L);
        assertTrue(md.toggleHalt("minecraft:emerald"));
        assertTrue(md.toggleHalt("minecraft:gold_ingot"));
        // toggleHalt returns the new halted state, so gold, toggled twice, ends not halted.
        assertFalse(md.toggleHalt("minecraft:gold_ingot"));
        MarketIndex before = md.peek(DIAMOND);

        // Saves into a new compound and loads a new instance from it.
        WELTEFENSavedData back = WELTEFENSavedData.load(data.method_75(new class_2487()), class_5455.field_40585);
        MarketIndex idx = back.marketData().peek(DIAMOND);
        // Halting emerald and gold created no index for them.
        assertEquals(1, back.marketData().all().size());
        assertEquals(before.price(), idx.price());
        assertEquals(before.basePrice(), idx.basePrice());
        assertEquals(2.5, idx.openInterestLong());
        assertEquals(0.0, idx.openInterestShort());
        // Every field of every candle is compared through its text form.
        assertEquals(candles(before), candles(idx));
        assertTrue(back.marketData().isHalted("minecraft:emerald"));
        assertFalse(back.marketData().isHalted("minecraft:gold_ingot"));
        assertEquals(1L, back.marketData().blockedImpactCount());
    }

    private static String candles(MarketIndex idx) {
        StringBuilder sb = new StringBuilder();
        for (PriceCandle c : idx.candleHistory()) {
            sb.append(c.startTime()).append(' ').append(c.open()).append(' ').append(c.high()).append(' ')
              .append(c.low()).append(' ').append(c.close()).append(' ').append(c.volume()).append(';');
        }
        return sb.toString();
    }

    /** Moves every candle back in time through the saved form, as if that much time had passed. */
    private void age(long ms) {
        // Saves the state, shifts each candle's t field in the tag and loads the result back; 10
        // is the NBT compound type id.
        class_2487 tag = md.save(new class_2487());
        class_2499 indices = tag.method_10554("indices", 10);
        for (int i = 0; i < indices.size(); i++) {
            class_2499 list = indices.method_10602(i).method_10554("candles", 10);
            for (int j = 0; j < list.size(); j++) {
                class_2487 c = list.method_10602(j);
                c.method_10544("t", c.method_10537("t") - ms);
            }
        }
        // Loading replaces the manager's state with the edited tag.
        md.load(tag, 0L);
    }
}

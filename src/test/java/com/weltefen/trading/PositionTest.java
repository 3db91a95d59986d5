package com.weltefen.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.persistence.WELTEFENSavedData;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/**
 * Positions ouvertes au prix de liquidation calcule par TradingManager.prepareOpen : valorisation
 * et liquidation de part et d'autre de ce prix, et relecture apres sauvegarde.
 */
class PositionTest {

    private static Position open(TradingManager trading, class_3222 trader, boolean isLong) {
        // Diamond seeds at 120; margin 100 x4 gives a notional of 400, mm 5 %.
        TradingManager.OpenPrep prep = trading.prepareOpen(trader, "minecraft:diamond", isLong, 4, 10_000L);
        // A null failure means the open was accepted.
        assertNull(prep.failure);
        return new Position(UUID.randomUUID(), trader.method_5667(), "minecraft:diamond", isLong, 4,
                10_000L, prep.entry, prep.size, prep.liq, System.currentTimeMillis());
    }

    @Test
    void longAndShortAreValuedAndLiquidatedAroundPrepareOpensPrice() {
        WELTEFENSavedData data = new WELTEFENSavedData();
        class_3222 trader = new class_3222(null, UUID.randomUUID(), "Alice");

        Position lng = open(data.trading(), trader, true);
        // The loss allowed is 100 - 20 = 80, which is a 20 % move on 400: 120 × 0.8 = 96.
        assertEquals(96.0, lng.liquidationPrice(), 1e-9);
        assertEquals(40_000L, lng.notionalCents());
        assertEquals(4_000L, lng.pnlCents(132.0));          // +10 % on the notional
        // At the liquidation price only the maintenance margin (5 % of 400) is left.
        double liq = lng.liquidationPrice();
        // -8_000 cents is the margin of 100 minus the maintenance margin of 20.
        assertEquals(-8_000L, lng.pnlCents(liq));
        assertFalse(lng.isLiquidated(liq + 0.01));
        // Liquidation includes the liquidation price itself.
        assertTrue(lng.isLiquidated(liq));
        assertTrue(lng.isLiquidated(liq - 0.01));

        Position sht = open(data.trading(), trader, false);
        // This mirrors the long: 120 × 1.2 = 144.
        assertEquals(144.0, sht.liquidationPrice(), 1e-9);
        // The short loses 10 % when the price rises 10 %.
        assertEquals(-4_000L, sht.pnlCents(132.0));
        liq = sht.liquidationPrice();
        assertEquals(-8_000L, sht.pnlCents(liq));
        assertFalse(sht.isLiquidated(liq - 0.01));
        assertTrue(sht.isLiquidated(liq));
        assertTrue(sht.isLiquidated(liq + 0.01));

        // A saved position comes back whole, funding and trader included.
        sht.accrueFunding(7L);
        Position back = Position.load(sht.save());
        assertEquals(sht.id(), back.id());
        assertEquals(trader.method_5667(), back.trader());
        assertFalse(back.isLong());
        assertEquals(7L, back.accruedFundingCents());
        assertEquals(sht.pnlCents(150.0), back.pnlCents(150.0));
        assertEquals(sht.openTime(), back.openTime());
        assertTrue(back.isLiquidated(liq));
        // TradingManager.load puts whatever load returns in its map.
        assertNotNull(Position.load(new class_2487()));
    }
}

package com.weltefen.util;

import com.weltefen.config.WELTEFENConfig;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * ## Monascales — monetary model
 *
 * The trading unit of the mod is the monascale, internally stored
 * as an **integer, scale = 100** (zero float drift, exact summations).
 *
 *   - Display : amount / 100, 2 decimals, comma as separator → "1144,00".
 *   - Symbol  : follows the amount when displayed ("1144,00 ɱ"), taken from
 *               the config `currencySymbol`.
 */
public final class Monascales {

    /** 1 monascale = 100 internal units. */
    public static final long SCALE = 100L;

    private Monascales() {}

    // ------------------------------------------------------------------
    // Conversions
    // ------------------------------------------------------------------

    /** Monascales (decimal amount) → internal units (×100, rounded). */
    public static long toCents(double monascales) {
        // The amount is rounded to the nearest unit after multiplying, for example 2.5 → 250 and
        // 0.125 → 13.
        return Math.round(monascales * SCALE);
    }

    /** Internal units → monascales (decimal amount). */
    public static double toMonascales(long cents) {
        return cents / (double) SCALE;
    }

    /** Current monascale symbol (config `currencySymbol`). */
    public static String symbol() {
        try {
            // Any failure reading the config, including a config not yet loaded, falls back to the
            // default symbol.
            return WELTEFENConfig.CONFIG.currencySymbol.get();
        } catch (Exception e) {
            return "ɱ"; // config not available: default value.
        }
    }

    // ------------------------------------------------------------------
    // Formatting
    // ------------------------------------------------------------------

    /**
     * Raw amount (without symbol), 2 decimals, comma separator.
     * Example: 114400 → "1\u202f144,00" (thin spaces as thousands separator).
     */
    public static String format(long cents) {
        boolean negative = cents < 0;
        long abs = Math.abs(cents);
        long whole = abs / SCALE;
        // The sign is removed before the split so that both parts are non-negative. The sign is
        // added back at the end as a single leading "-".
        long frac = abs % SCALE;
        StringBuilder sb = new StringBuilder();
        // Thousands separator: narrow no-break space (U+202F).
        String wholeStr = Long.toString(whole);
        int len = wholeStr.length();
        for (int i = 0; i < len; i++) {
            // A separator goes before every digit that has a multiple of three digits left, so
            // 1234567 gives "1 234 567".
            if (i > 0 && (len - i) % 3 == 0) sb.append('\u202F');
            sb.append(wholeStr.charAt(i));
        }
        sb.append(',');
        // Pads single-digit cents: a frac of 5 prints ",05", not ",5".
        if (frac < 10) sb.append('0');
        sb.append(frac);
        return (negative ? "-" : "") + sb;
    }

    /**
     * Amount + symbol: "1\u202f144,00\u00a0ɱ"
     * (non-breaking space so the symbol never gets separated from the amount).
     */
    public static String formatWithSymbol(long cents) {
        return format(cents) + "\u00a0" + symbol();
    }

    /**
     * Amount with its symbol, colored green (non-negative) or red (negative)
     * depending on sign. Built directly on the numeric value for the color,
     * not on its already-formatted string.
     */
    public static class_5250 display(long cents) {
        // Zero counts as non-negative and is shown green.
        class_124 color = cents < 0 ? class_124.field_1061 : class_124.field_1060;
        return class_2561.method_43470(formatWithSymbol(cents)).method_27692(color);
    }

    /** Same, with one fixed color whatever the sign. */
    public static class_5250 displayNeutral(long cents) {
        return class_2561.method_43470(formatWithSymbol(cents)).method_27692(class_124.field_1065);
    }
}

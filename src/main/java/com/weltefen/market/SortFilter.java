/*
 * Names the six market sort orders; next() cycles through them in declared order and byName()
 * matches names leniently.
 */
package com.weltefen.market;

/** Sort/filter modes supported by the market search. */
public enum SortFilter {
    PRICE_ASC, PRICE_DESC, RECENT, OLDEST, QUANTITY_DESC, NAME_ASC;

    public SortFilter next() {
        SortFilter[] v = values();
        return v[(ordinal() + 1) % v.length];
    }

    public static SortFilter byName(String name) {
        for (SortFilter f : values()) if (f.name().equalsIgnoreCase(name)) return f;
        // Unknown or null names fall back to RECENT.
        return RECENT;
    }
}

package com.weltefen.servershop;

import java.util.Locale;

/**
 * Item category shown on the server-shop page. {@link #langKey()} gives the
 * translation key the GUI uses for each category's display name.
 */
public enum ServerShopCategory {
    /**
     * Ids are persisted through id() and read back by of(), so renaming an id orphans saved
     * entries, which then load as MISC.
     */
    ORES("ores"),
    FARMING("farming"),
    FOOD("food"),
    BUILDING("building"),
    MOB_DROPS("mob_drops"),
    REDSTONE("redstone"),
    MISC("misc");

    private final String id;

    ServerShopCategory(String id) { this.id = id; }

    /** Id written to saved data. */
    public String id() { return id; }

    /** Translation key under {@code weltefen.gui.shop.cat.*}. */
    public String langKey() { return "weltefen.gui.shop.cat." + id; }

    /** Case-insensitive lookup by id; unknown or null ids fall back to {@link #MISC}. */
    public static ServerShopCategory of(String s) {
        // A missing or null id maps to MISC rather than failing, so a saved entry always gets a
        // category.
        if (s == null) return MISC;
        for (ServerShopCategory c : values()) {
            // The input is trimmed on every pass and compared ignoring case, so " Ores " resolves
            // to ORES.
            if (c.id.equalsIgnoreCase(s.trim())) return c;
        }
        return MISC;
    }

    /** Lowercase comma-separated list of all category ids. */
    public static String names() {
        StringBuilder sb = new StringBuilder();
        for (ServerShopCategory c : values()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(c.id.toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }
}

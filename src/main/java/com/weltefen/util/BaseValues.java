package com.weltefen.util;

import com.weltefen.config.WELTEFENConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Table of base values, in Monascales.
 *
 * The config ("defaultBasePrice") only applies to items missing from the table.
 */
public final class BaseValues {

    /**
     * Filled only by the static block below and never written afterwards, so lookups need no
     * locking once the class is initialised.
     */
    private static final Map<String, Double> TABLE = new HashMap<>();

    static {
        // Scarce/precious metals and gems.
        put("minecraft:netherite_ingot",     2000.0);
        put("minecraft:netherite_scrap",      450.0);
        put("minecraft:ancient_debris",       500.0);
        put("minecraft:diamond",              120.0);
        put("minecraft:emerald",               80.0);
        put("minecraft:gold_ingot",            40.0);
        put("minecraft:iron_ingot",            20.0);
        put("minecraft:copper_ingot",           6.0);
        put("minecraft:lapis_lazuli",           4.0);
        put("minecraft:redstone",               3.0);
        put("minecraft:coal",                   2.0);
        // Minerals.
        put("minecraft:quartz",                 4.0);
        put("minecraft:amethyst_shard",         8.0);
        // Blocks = ingot x9.
        put("minecraft:diamond_block",        1080.0);
        put("minecraft:gold_block",            360.0);
        put("minecraft:iron_block",            180.0);
        put("minecraft:netherite_block",     18000.0);
        // Food.
        put("minecraft:wheat",                 1.0);
        put("minecraft:bread",                 3.0);
        put("minecraft:golden_apple",         60.0);
        put("minecraft:enchanted_golden_apple", 1500.0);
        put("minecraft:golden_carrot",        12.0);
        put("minecraft:sugar_cane",            1.5);
        // Common resources.
        put("minecraft:oak_log",               1.5);
        put("minecraft:cobblestone",           0.5);
        put("minecraft:stone",                 0.8);
        put("minecraft:dirt",                  0.2);
        put("minecraft:sand",                  0.6);
        put("minecraft:glass",                 1.5);
        put("minecraft:obsidian",             10.0);
        // Mob drops.
        put("minecraft:ender_pearl",          25.0);
        put("minecraft:blaze_rod",            18.0);
        put("minecraft:ghast_tear",           40.0);
        put("minecraft:nether_star",        3000.0);
        put("minecraft:totem_of_undying",    800.0);
        put("minecraft:elytra",             2500.0);
        // Misc.
        put("minecraft:experience_bottle",    15.0);
        put("minecraft:gunpowder",             4.0);
        put("minecraft:string",                1.5);
        put("minecraft:leather",               3.0);
        put("minecraft:slime_ball",            5.0);
        put("minecraft:honey_bottle",          6.0);
        // Other drops and finds.
        put("minecraft:shulker_shell",             90.0);   // scarce drop
        put("minecraft:phantom_membrane",          12.0);   // flying mobs
        put("minecraft:prismarine_shard",           5.0);
        put("minecraft:prismarine_crystals",        7.0);
        put("minecraft:heart_of_the_sea",         600.0);   // ocean exploration
        put("minecraft:nautilus_shell",            70.0);
    }

    private BaseValues() {}

    /**
     * A repeated key silently replaces the earlier value, so the last put for a key wins.
     */
    private static void put(String key, double value) {
        TABLE.put(key, value);
    }

    /**
     * Base value of an item, in Monascales: table first, otherwise the config
     * default. An item absent from TABLE simply falls back to defaultBasePrice.
     */
    public static double basePriceFor(String itemKey) {
        // Keys must be full registry ids in the "namespace:path" form, such as
        // "minecraft:diamond". A null or unknown key finds nothing here.
        Double v = TABLE.get(itemKey);
        // A table entry always wins over the config. The default is read again on each miss, so a
        // changed defaultBasePrice applies to unlisted items on the next call.
        return v != null ? v : WELTEFENConfig.CONFIG.defaultBasePrice.get();
    }

    /** Keys that have a value in the table. */
    public static Set<String> knownKeys() {
        // This is a read-only view of the live key set, not a snapshot, so callers cannot add or
        // remove prices through it.
        return Collections.unmodifiableSet(TABLE.keySet());
    }

    /** Whether the item has a value in the table. */
    public static boolean isKnown(String itemKey) {
        return TABLE.containsKey(itemKey);
    }
}

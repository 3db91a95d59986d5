package com.weltefen.util;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Canonical item identifier: the registry id,
 * e.g. "minecraft:diamond".
 *
 * The stack's data (enchantments, custom name…) is not part of the key:
 * two items sharing the same registry id get the same key.
 */
public final class ItemKeys {

    private ItemKeys() {}

    public static String of(class_1792 item) {
        // Only the registry id is used, so NBT never affects the key or the price lookup.
        class_2960 loc = class_7923.field_41178.method_10221(item);
        return loc.toString();
    }

    public static String of(class_1799 stack) {
        return of(stack.method_7909());
    }

    public static class_1792 itemFromKey(String key) {
        class_2960 loc = class_2960.method_12829(key);
        // An unparsable key maps to field_8162. That is the same sentinel isValid tests, so that
        // item's own key also counts as invalid.
        if (loc == null) return class_1802.field_8162;
        return class_7923.field_41178.method_10223(loc);
    }

    public static boolean isValid(String key) {
        return itemFromKey(key) != class_1802.field_8162;
    }
}

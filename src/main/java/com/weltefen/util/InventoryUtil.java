package com.weltefen.util;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Inventory utilities (matching by item + NBT, removal, sync).
 */
public final class InventoryUtil {

    private InventoryUtil() {}

    /** Total count of inventory stacks matching the item + NBT of the template. */
    public static int countMatching(class_1661 inv, class_1799 template) {
        int total = 0;
        // Only the field_7547 list is scanned. Stacks kept in the inventory's other lists are
        // neither counted here nor removed below.
        for (int i = 0; i < inv.field_7547.size(); i++) {
            class_1799 stack = inv.field_7547.get(i);
            // method_31577 compares item and NBT but not count, so stacks of any size match
            // the template.
            if (!stack.method_7960() && class_1799.method_31577(stack, template)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /** Removes `amount` items matching the template, whatever their slot. */
    public static void removeMatching(class_1661 inv, class_1799 template, int amount) {
        removeMatchingPreferSlot(inv, template, amount, -1);
    }

    /**
     * Same as removeMatching, but first consumes from {@code preferSlot}.
     * Falls back to ordinary slot order for whatever is left.
     */
    public static void removeMatchingPreferSlot(class_1661 inv, class_1799 template, int amount, int preferSlot) {
        // If fewer matching items exist than amount, everything that matches is removed and the
        // rest is ignored without error. Callers should check countMatching first.
        int remaining = amount;
        // A preferSlot of -1 or out of range skips this step entirely.
        if (preferSlot >= 0 && preferSlot < inv.field_7547.size()) {
            class_1799 stack = inv.field_7547.get(preferSlot);
            if (!stack.method_7960() && class_1799.method_31577(stack, template)) {
                int take = Math.min(stack.method_7947(), remaining);
                stack.method_7934(take);
                remaining -= take;
                // An emptied slot is set to the shared empty stack, so it no longer holds a
                // zero-count instance.
                if (stack.method_7960()) inv.field_7547.set(preferSlot, class_1799.field_8037);
            }
        }
        for (int i = 0; i < inv.field_7547.size() && remaining > 0; i++) {
            // The preferred slot is skipped here so that it is never consumed twice.
            if (i == preferSlot) continue;
            class_1799 stack = inv.field_7547.get(i);
            if (stack.method_7960() || !class_1799.method_31577(stack, template)) continue;
            int take = Math.min(stack.method_7947(), remaining);
            stack.method_7934(take);
            remaining -= take;
            if (stack.method_7960()) inv.field_7547.set(i, class_1799.field_8037);
        }
    }

    /** Pushes the player's inventory menu changes to the client. */
    public static void syncInventory(class_3222 player) {
        player.field_7498.method_7623();
    }

    /** Current overworld game time, 0 without a server. */
    public static long gameTime(class_3222 player) {
        MinecraftServer server = player.method_5682();
        // With no server the result is 0, which callers cannot tell apart from the very start of
        // the game.
        return server != null ? server.method_30002().method_8510() : 0L;
    }
}

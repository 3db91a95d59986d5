/*
 * Registers the payment terminal block, its item and its block entity type under one id, stores
 * each in a static field, and adds the item to a creative tab. register() must run before
 * blockId() or block() are used, because the fields are only set there.
 */
package com.weltefen.terminal;

import com.weltefen.WELTEFENMod;

/**
 * Registry holder for the player-owned payment terminal: its block, block entity
 * and the item that places it.
 */
public final class WELTEFENTerminal {
    private WELTEFENTerminal() {}

    public static PaymentTerminalBlock BLOCK;
    public static net.minecraft.class_1792 ITEM;
    public static net.minecraft.class_2591<PaymentTerminalBlockEntity> BLOCK_ENTITY;

    public static void register() {
        net.minecraft.class_2960 id = WELTEFENMod.id("payment_terminal");
        // Light level follows the block state: 9 when POWERED, otherwise 6 when PENDING, else 3.
        BLOCK = net.minecraft.class_2378.method_10230(
            net.minecraft.class_7923.field_41175, id,
            new PaymentTerminalBlock(net.minecraft.class_4970.class_2251.method_9637()
                .method_31710(net.minecraft.class_3620.field_16009)
                .method_9632(2.5f)
                .method_29292()
                .method_9626(net.minecraft.class_2498.field_11533)
                .method_9631(s -> s.method_11654(PaymentTerminalBlock.POWERED)
                    ? 9 : (s.method_11654(PaymentTerminalBlock.PENDING) ? 6 : 3))
                .method_22488()));

        // The block must be registered first, because the item and the block entity type below
        // both take BLOCK.
        ITEM = net.minecraft.class_2378.method_10230(
            net.minecraft.class_7923.field_41178, id,
            new net.minecraft.class_1747(BLOCK, new net.minecraft.class_1792.class_1793()));

        BLOCK_ENTITY = net.minecraft.class_2378.method_10230(
            net.minecraft.class_7923.field_41181, id,
            net.minecraft.class_2591.class_2592.method_20528(PaymentTerminalBlockEntity::new, BLOCK).method_11034(null));

        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(net.minecraft.class_7706.field_40197)
            .register(entries -> entries.method_45421(ITEM));
    }

    /** The registered block id as a string. */
    public static String blockId() {
        // Reads the id back from the registry for BLOCK.
        return net.minecraft.class_7923.field_41175.method_10221(BLOCK).toString();
    }

    /** The terminal block. */
    public static net.minecraft.class_2248 block() { return BLOCK; }
}

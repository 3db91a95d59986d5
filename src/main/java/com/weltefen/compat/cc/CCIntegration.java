/*
 * Registers the payment terminal with CC:Tweaked: register adds a mod-bus listener, and when the
 * capability event fires, the terminal's block entity type gets a peripheral provider that wraps
 * each terminal in a TerminalPeripheral.
 */
package com.weltefen.compat.cc;

import com.weltefen.WELTEFENMod;
import com.weltefen.terminal.WELTEFENTerminal;
import com.weltefen.terminal.PaymentTerminalBlockEntity;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** Branchement effectif, isole pour ne jamais charger l'API CC:T sans elle. */
public final class CCIntegration {

    private CCIntegration() {}

    /**
     * The listener only takes effect for capability events posted after this call.
     */
    static void register(IEventBus modBus) {
        modBus.addListener(CCIntegration::onCapabilities);
        WELTEFENMod.LOGGER.info("[WELTEFEN] CC:Tweaked detecte : le terminal de paiement est branche.");
    }

    private static void onCapabilities(RegisterCapabilitiesEvent event) {
        // Each provider call builds a fresh wrapper whatever the side, so wrappers of one terminal
        // share their computers through TerminalPeripheral's static map.
        event.registerBlockEntity(
                PeripheralCapability.get(),
                (BlockEntityType) WELTEFENTerminal.BLOCK_ENTITY.get(),
                (blockEntity, side) -> new TerminalPeripheral((PaymentTerminalBlockEntity) blockEntity));
    }
}

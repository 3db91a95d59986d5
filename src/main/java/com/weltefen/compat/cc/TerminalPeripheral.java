package com.weltefen.compat.cc;

import com.weltefen.terminal.PaymentRequests;
import com.weltefen.terminal.PaymentTerminalBlockEntity;
import com.weltefen.util.Monascales;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Pilotage d'un terminal de paiement par un ordinateur CC:Tweaked.
 *
 * <p>Seul {@link CCIntegration} reference cette classe, apres verification
 * de la presence de CC:T.
 *
 * <p>Reponses : les commandes ne rendent qu'un identifiant. Les evenements
 * emis par le terminal sont relayes aux ordinateurs attaches, le premier
 * element servant de nom d'evenement.
 */
public final class TerminalPeripheral implements IPeripheral {

    private final PaymentTerminalBlockEntity be;
    /** Ordinateurs attaches, par terminal et communs a ses wrappers : les evenements leur sont pousses. */
    private static final Map<PaymentTerminalBlockEntity, Set<IComputerAccess>> COMPUTERS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private final Set<IComputerAccess> computers;

    public TerminalPeripheral(PaymentTerminalBlockEntity be) {
        this.be = be;
        this.computers = COMPUTERS.computeIfAbsent(be, b -> ConcurrentHashMap.newKeySet());
        // The latest constructed or attached wrapper becomes the block entity's only sink,
        // replacing any earlier one; every wrapper of the terminal queues to the same computers.
        be.setEventSink(this::queue);
    }

    @Override
    public String getType() {
        return "weltefen_terminal";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Identity on the block entity, not the wrapper, because a fresh wrapper is created per
        // capability lookup.
        return other instanceof TerminalPeripheral p && p.be == be;
    }

    @Override
    public void attach(IComputerAccess computer) {
        computers.add(computer);
        // Reclaims the sink on attach in case another wrapper for the same block entity took it
        // over.
        be.setEventSink(this::queue);
    }

    @Override
    public void detach(IComputerAccess computer) {
        computers.remove(computer);
        if (computers.isEmpty()) {
            // With no computer left on any wrapper, the sink is dropped so events stop arriving.
            be.setEventSink(null);
        }
    }

    private void queue(Object[] event) {
        // An empty event has no name to queue, so it is dropped.
        if (event.length == 0) {
            return;
        }
        String name = String.valueOf(event[0]);
        // Example: {"payment", id, 5} queues event "payment" with args {id, 5}.
        Object[] args = new Object[event.length - 1];
        System.arraycopy(event, 1, args, 0, args.length);
        for (IComputerAccess c : computers) {
            c.queueEvent(name, args);
        }
    }

    /** @return nom du proprietaire. */
    @LuaFunction
    public final String owner() {
        return be.ownerName();
    }

    /** Taux en jetons par monascale. */
    @LuaFunction
    public final double rate() {
        return PaymentRequests.chipsPerCoin();
    }

    /** Demandes encore en attente sur ce terminal. */
    @LuaFunction(mainThread = true)
    public final int pending() {
        return PaymentRequests.countFor(be.getBlockPos());
    }

    /**
     * Demande un paiement a un joueur connecte.
     *
     * <p>LuaException si le nom manque, si le terminal n'est pas charge, si le
     * joueur est hors ligne ou si la demande est refusee.
     *
     * @return identifiant de la demande.
     */
    @LuaFunction(mainThread = true)
    public final String request(String player, double coins, Optional<String> memo) throws LuaException {
        if (player == null || player.isBlank()) {
            throw new LuaException("player name is required");
        }
        if (!(be.getLevel() instanceof ServerLevel level)) {
            throw new LuaException("terminal is not loaded");
        }
        // The name is trimmed for lookup, while error messages keep it as given.
        ServerPlayer target = level.getServer().getPlayerList().getPlayerByName(player.trim());
        if (target == null) {
            throw new LuaException("player is not connected: " + player);
        }
        long cents = Monascales.toCents(coins);
        // One-slot out-parameter: create fills it with a refusal reason when it returns null.
        String[] reason = new String[1];
        UUID id = PaymentRequests.create(
                level, be.getBlockPos(), be, target, cents, memo.orElse(""), reason);
        if (id == null) {
            throw new LuaException(reason[0] == null ? "request refused" : reason[0]);
        }
        return id.toString();
    }
}

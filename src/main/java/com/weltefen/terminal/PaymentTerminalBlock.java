package com.weltefen.terminal;

/**
 * The player-owned payment terminal. The owner, price and label live on the block
 * entity; the block carries the two lamp flags and answers redstone and comparators.
 */
public class PaymentTerminalBlock extends net.minecraft.class_2248 implements net.minecraft.class_2343 {

    /** Set for a moment after a payment: the flash and the redstone pulse. */
    public static final net.minecraft.class_2746 POWERED = net.minecraft.class_2746.method_11825("powered");

    /** Lit while requests are open. Only PaymentRequests.refresh sets it, from countFor. */
    public static final net.minecraft.class_2746 PENDING = net.minecraft.class_2746.method_11825("pending");

    /** Length of the payment pulse, in ticks (one second). */
    private static final int PULSE_TICKS = 20;

    public PaymentTerminalBlock(net.minecraft.class_4970.class_2251 settings) {
        super(settings);
        // Both lamps start off.
        method_9590(method_9564().method_11657(POWERED, false).method_11657(PENDING, false));
    }

    @Override
    protected void method_9515(
            net.minecraft.class_2689.class_2690<net.minecraft.class_2248, net.minecraft.class_2680> builder) {
        // Both flags must be declared here: the default state in the constructor and the pulse set
        // them, and a state cannot take an undeclared property.
        builder.method_11667(POWERED, PENDING);
    }

    @Override
    public net.minecraft.class_2586 method_10123(net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {
        return new PaymentTerminalBlockEntity(pos, state);
    }

    /**
     * Redstone pulse after a payment. A scheduled tick turns it off again, so
     * a pulse during a pulse does not make it longer.
     */
    public static void pulse(net.minecraft.class_3218 level, net.minecraft.class_2338 pos) {
        net.minecraft.class_2680 state = level.method_8320(pos);
        // A request can outlive its terminal, so only a terminal still there is pulsed.
        if (!(state.method_26204() instanceof PaymentTerminalBlock block)) return;
        level.method_8652(pos, state.method_11657(POWERED, true), 3);
        level.method_39279(pos, block, PULSE_TICKS);
    }

    /** End of the pulse. */
    @Override
    public void method_9588(net.minecraft.class_2680 state, net.minecraft.class_3218 level, net.minecraft.class_2338 pos,
                            net.minecraft.class_5819 random) {
        // Checked first, so a pulse that is already off causes no further block update.
        if (state.method_11654(POWERED)) level.method_8652(pos, state.method_11657(POWERED, false), 3);
    }

    /** The player who places the terminal owns it. */
    @Override
    public void method_9567(net.minecraft.class_1937 world, net.minecraft.class_2338 pos, net.minecraft.class_2680 state,
                            net.minecraft.class_1309 placer, net.minecraft.class_1799 stack) {
        // Only a player placer sets an owner; a terminal placed any other way stays without one.
        if (placer instanceof net.minecraft.class_1657 player && world.method_8321(pos) instanceof PaymentTerminalBlockEntity be) {
            be.setOwner(player.method_5667(), player.method_7334().getName());
        }
    }

    /**
     * Files a request for the terminal's open invoice. Every refusal (owner,
     * no price, already asked, full) is told to the player.
     */
    @Override
    public net.minecraft.class_1269 method_9534(net.minecraft.class_2680 state, net.minecraft.class_1937 world,
            net.minecraft.class_2338 pos, net.minecraft.class_1657 user, net.minecraft.class_1268 hand,
            net.minecraft.class_3965 hit) {
        // Requests live on the server only, and are filed by a server player.
        if (!(world instanceof net.minecraft.class_3218 level) || !(user instanceof net.minecraft.class_3222 player)) {
            return net.minecraft.class_1269.field_5812;
        }
        if (!(world.method_8321(pos) instanceof PaymentTerminalBlockEntity be)) return net.minecraft.class_1269.field_5811;

        // One-slot holder for the refusal key; it is read only when create returns null.
        String[] reason = new String[1];
        if (PaymentRequests.create(level, pos, be, player, be.price(), be.label(), reason) == null) {
            player.method_43496(com.weltefen.lang.ServerLang.chat(player, reason[0]));
        }
        // The same result whether the request was filed or refused.
        return net.minecraft.class_1269.field_21466;
    }

    /** Drops the terminal's requests when it is really removed, not when only a lamp changes. */
    @Override
    public void method_9536(net.minecraft.class_2680 state, net.minecraft.class_1937 world, net.minecraft.class_2338 pos,
                            net.minecraft.class_2680 newState, boolean moved) {
        if (newState.method_26204() != this) PaymentRequests.dropAt(pos);
    }

    @Override
    public boolean method_9506(net.minecraft.class_2680 state) { return true; }

    /** Full signal on every side while the pulse lasts. */
    @Override
    public int method_9524(net.minecraft.class_2680 state, net.minecraft.class_1922 world, net.minecraft.class_2338 pos,
                           net.minecraft.class_2350 direction) {
        return state.method_11654(POWERED) ? 15 : 0;
    }

    @Override
    public boolean method_9498(net.minecraft.class_2680 state) { return true; }

    /** Comparators read how many requests are open here (at most 8). */
    @Override
    public int method_9572(net.minecraft.class_2680 state, net.minecraft.class_1937 world, net.minecraft.class_2338 pos) {
        // Capped at 15, the highest comparator signal; e.g. 3 open requests give a signal of 3.
        return Math.min(15, PaymentRequests.countFor(pos));
    }
}

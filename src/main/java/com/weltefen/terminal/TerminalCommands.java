/*
 * Builds and handles the "terminal price" command branch. The caller must be looking at a payment
 * terminal within reach and must own it. The coin amount is then converted to cents and stored on
 * the terminal with an optional label. A failure sends a message and returns 0; success returns 1.
 */
package com.weltefen.terminal;

/**
 * Owner tuning for payment terminals: {@code terminal price <coins> [label]}.
 * This is a branch-builder, not a command registrar.
 */
public final class TerminalCommands {
    private TerminalCommands() {}

    /** How far the targeted block may be. */
    private static final double REACH = 6.0D;

    public static com.mojang.brigadier.builder.LiteralArgumentBuilder<net.minecraft.class_2168> build() {
        // coins accepts 0 to 1e9. The greedy label consumes the rest of the input, so it must stay
        // the last argument; without a label, setPrice gets null.
        return net.minecraft.class_2170.method_9247("terminal")
            .then(net.minecraft.class_2170.method_9247("price")
                .then(net.minecraft.class_2170.<Double>method_9244(
                        "coins", com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg(0.0D, 1.0E9D))
                    .executes(ctx -> setPrice(ctx, null))
                    .then(net.minecraft.class_2170.<String>method_9244(
                            "label", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                        .executes(ctx -> setPrice(ctx,
                            com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "label"))))));
    }

    /** Sets price (and optionally label) on the terminal the caller is aiming at. */
    private static int setPrice(
            com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> ctx,
            String label) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        net.minecraft.class_2168 src = ctx.getSource();
        net.minecraft.class_3222 player = src.method_9207();

        net.minecraft.class_239 hit = player.method_5745(REACH, 0.0F, false);
        // A miss and a non-block hit both produce the same not_looking message.
        if (hit.method_17783() != net.minecraft.class_239.class_240.field_1332
                || !(hit instanceof net.minecraft.class_3965 blockHit)) {
            src.method_9213(com.weltefen.lang.ServerLang.chat(src, "weltefen.terminal.not_looking"));
            return 0;
        }

        net.minecraft.class_2338 pos = blockHit.method_17777();
        // A block hit that is not a terminal is rejected the same way.
        if (!(player.method_37908().method_8321(pos) instanceof PaymentTerminalBlockEntity be)) {
            src.method_9213(com.weltefen.lang.ServerLang.chat(src, "weltefen.terminal.not_looking"));
            return 0;
        }

        // Unowned terminals are refused too; the message then shows "-" instead of an owner name.
        if (!be.hasOwner() || !player.method_5667().equals(be.owner())) {
            src.method_9213(com.weltefen.lang.ServerLang.chat(src, "weltefen.terminal.not_owner",
                be.hasOwner() ? be.ownerName() : "-"));
            return 0;
        }

        long cents = com.weltefen.util.Monascales.toCents(
            com.mojang.brigadier.arguments.DoubleArgumentType.getDouble(ctx, "coins"));
        be.setPrice(cents, label);

        // An amount of 0 coins gives 0 cents, which is reported as cleared rather than set.
        if (cents <= 0L) {
            src.method_9226(() -> com.weltefen.lang.ServerLang.chat(src, "weltefen.terminal.price_cleared"), false);
        } else {
            // The label is read back from the terminal after setPrice, and an empty one is shown
            // as "-".
            src.method_9226(() -> com.weltefen.lang.ServerLang.chat(src, "weltefen.terminal.price_set",
                com.weltefen.util.Monascales.formatWithSymbol(cents),
                be.label().isEmpty() ? "-" : be.label()), false);
        }
        return 1;
    }
}

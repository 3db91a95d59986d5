package com.weltefen.client;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * Commandes de choix de la langue du flux chat/popup welteFen.
 *
 * <ul>
 *   <li>{@code /itowtlang fr}   : messages chat/popup en francais (toujours).</li>
 *   <li>{@code /itowtlang en}   : messages chat/popup en anglais (toujours).</li>
 *   <li>{@code /itowtlang auto} : suit la langue du jeu Minecraft.</li>
 *   <li>{@code /itowtlang}      : affiche le choix courant.</li>
 * </ul>
 *
 * Les commandes sont enregistrees cote client via le
 * {@code ClientCommandManager} de Fabric.
 */
public final class ClientCommands {

    private ClientCommands() {
    }

    /** Enregistre les commandes cote client. */
    public static void register() {
        // The commands are added when Fabric fires its client command registration event, so
        // nothing is registered until that event runs.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // /itowtlang fr | en | auto | (sans argument = etat courant)
            LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommandManager.literal("itowtlang")
                    .executes(ctx -> report(ctx.getSource()));

            // One sub-literal is made per Mode, so adding a value to the enum adds its /itowtlang
            // subcommand, named by id().
            for (ClientLang.Mode m : ClientLang.Mode.values()) {
                root.then(ClientCommandManager.literal(m.id())
                        .executes(ctx -> apply(ctx.getSource(), m)));
            }
            dispatcher.register(root);
        });
    }

    /**
     * The mode is saved and applied on the client first, then announced, so the server gets the
     * new id. announce does nothing when there is no connection.
     */
    private static int apply(FabricClientCommandSource src, ClientLang.Mode mode) {
        ClientLang.setMode(mode);
        // Annonce la nouvelle preference au serveur.
        ClientLangSync.announce();
        src.sendFeedback(ClientLang.text("weltefen.lang.set", label(mode)));
        return 1;
    }

    private static int report(FabricClientCommandSource src) {
        src.sendFeedback(ClientLang.text("weltefen.lang.current", label(ClientLang.mode())));
        src.sendFeedback(ClientLang.text("weltefen.lang.usage"));
        return 1;
    }

    /**
     * The label key is built from the mode id, for example "weltefen.lang.fr", so every Mode needs a
     * matching lang entry.
     */
    private static String label(ClientLang.Mode mode) {
        return ClientLang.string("weltefen.lang." + mode.id());
    }
}

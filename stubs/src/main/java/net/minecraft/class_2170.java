// Stand-in for Minecraft's CommandManager (intermediary class_2170): the server's command
// dispatcher, filled by the Fabric command registration callbacks when it is created, plus the
// static literal/argument builders the mod uses.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    /** RegistrationEnvironment: DEDICATED, the host's. */
    public enum class_5364 {
        field_25420
    }

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Creates the dispatcher and lets every CommandRegistrationCallback listener add its commands. */
    public class_2170(class_5364 environment, class_7157 registryAccess) {
        // Only the listeners' commands exist here; Minecraft registers its built-in commands
        // before firing this event.
        for (CommandRegistrationCallback listener : CommandRegistrationCallback.EVENT.listeners()) {
            listener.register(dispatcher, registryAccess, environment);
        }
    }

    /** Host: a dedicated server's command manager. */
    public class_2170() {
        this(class_5364.field_25420, new class_7157() { });
    }

    /** literal(name) */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument(name, type) */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Host: runs one command line for {@code source} as the game does. A leading slash is
     * dropped; a syntax error is sent to the source as an error and yields 0; an unexpected
     * failure of the command is reported the same way (and its trace printed to stderr).
     */
    public int hostExecute(class_2168 source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}

// Stand-in for brigadier's CommandDispatcher: keeps the command tree, parses a command line
// against it and runs the matched command. Generic in the source type (server and client).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    /** Nothing on the line matched a command the source may use, or the line stops early. */
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    /** The start of the line matched, what follows did not. */
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";
    /** An argument was read but was not followed by a space. */
    public static final String TRAILING_DATA = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a top-level command (merged with an existing one of the same name) and returns its node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> inTree = root.getChild(built.getName());
        return inTree instanceof LiteralCommandNode<S> literal ? literal : built;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses {@code input} (without the leading slash) and runs the matched command, returning its
     * result. Throws CommandSyntaxException for an unknown or incomplete command, a bad or
     * out-of-range argument, trailing data, or a branch the source may not use (such nodes are
     * invisible); exceptions thrown by the command itself pass through.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse parse = new Parse(input, source);
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parse.children(root, 0, arguments);
        if (command == null) throw parse.error();
        // No redirect modifier or fork is applied here: the command runs once with the original
        // source. Brigadier can change or fan out the source through redirects.
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** One parse of a line: depth-first over the tree, literals before arguments, backtracking. */
    private final class Parse {
        private final String input;
        private final S source;
        private CommandSyntaxException best;
        private int bestAt = -1;
        private boolean bestSpecific;

        Parse(String input, S source) {
            this.input = input;
            this.source = source;
        }

        /** Keeps the error found furthest along the line; at the same place, a specific one wins. */
        private void fail(int at, CommandSyntaxException e, boolean specific) {
            if (at > bestAt || (at == bestAt && specific && !bestSpecific)) {
                best = e;
                bestAt = at;
                bestSpecific = specific;
            }
        }

        CommandSyntaxException error() {
            return best != null ? best : new CommandSyntaxException(UNKNOWN_COMMAND, input, input.length());
        }

        /** Tries the usable children of {@code node} at {@code at}; returns the command or null. */
        Command<S> children(CommandNode<S> node, int at, Map<String, Object> arguments) {
            CommandNode<S> base = node;
            for (int hops = 0; base.getRedirect() != null && hops < 64; hops++) base = base.getRedirect();
            for (CommandNode<S> child : base.getChildrenForParsing()) {
                if (!child.canUse(source)) continue;
                int end;
                Object value = null;
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (!literal.matches(input, at)) continue;
                    end = at + literal.getLiteral().length();
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    StringReader reader = new StringReader(input);
                    reader.setCursor(at);
                    try {
                        value = argument.getType().parse(reader);
                    } catch (CommandSyntaxException e) {
                        fail(at, e, true);
                        continue;
                    }
                    end = reader.getCursor();
                } else {
                    continue;
                }
                Map<String, Object> saved = new LinkedHashMap<>(arguments);
                if (value != null) arguments.put(child.getName(), value);
                Command<S> command = after(child, end, arguments);
                if (command != null) return command;
                arguments.clear();
                arguments.putAll(saved);
            }
            // The error points just after the word that matched nothing.
            int wordEnd = input.indexOf(' ', at);
            if (wordEnd < 0) wordEnd = input.length();
            fail(at, new CommandSyntaxException(at == 0 ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT, input, wordEnd), false);
            return null;
        }

        /** {@code node} matched up to {@code at}: the line ends there, or a space and more follow. */
        private Command<S> after(CommandNode<S> node, int at, Map<String, Object> arguments) {
            // A line that stops on a node runs that node's own command; a redirect is followed
            // only when more input follows.
            if (at == input.length()) {
                Command<S> command = node.getCommand();
                if (command == null) fail(at, new CommandSyntaxException(UNKNOWN_COMMAND, input, at), false);
                return command;
            }
            if (input.charAt(at) != ' ') {
                fail(at, new CommandSyntaxException(TRAILING_DATA, input, at), true);
                return null;
            }
            if (at + 1 == input.length()) {
                fail(at, new CommandSyntaxException(INCORRECT_ARGUMENT, input, at), false);
                return null;
            }
            return children(node, at + 1, arguments);
        }
    }
}

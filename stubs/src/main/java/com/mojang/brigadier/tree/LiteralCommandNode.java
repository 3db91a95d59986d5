// Stand-in for brigadier's LiteralCommandNode: a node matched by one exact word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** True when the line has this word at {@code at}, followed by a space or the end. */
    public boolean matches(String input, int at) {
        int end = at + literal.length();
        return input.startsWith(literal, at) && (end == input.length() || input.charAt(end) == ' ');
    }
}

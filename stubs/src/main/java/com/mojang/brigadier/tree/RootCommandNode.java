// Stand-in for brigadier's RootCommandNode: the nameless top of a dispatcher's tree.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true, null);
    }

    @Override
    public String getName() {
        return "";
    }
}

// Stand-in for Mojang Brigadier's RootCommandNode: plain, only what this project calls.
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.StringReader;

/** The nameless top of a dispatcher's tree; it reads nothing. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    @Override public String getName() { return ""; }
    @Override public void parse(StringReader reader, Map<String, Object> arguments) { }
}

// Stand-in for Mojang Brigadier's CommandNode: plain, only what this project calls.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A node of the command tree: its children in the order they were added, a command and a requirement. */
public abstract class CommandNode<S> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's part of the input at the reader's cursor, storing any argument value. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return Collections.unmodifiableList(children); }
    public boolean canUse(S source) { return requirement.test(source); }

    public CommandNode<S> getChild(String name) {
        for (CommandNode<S> child : children) {
            if (child.getName().equals(name)) return child;
        }
        return null;
    }

    /**
     * Adds a child; a child of the same name that is already here takes over the new one's
     * command (when it has one) and, recursively, its children.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = getChild(node.getName());
        if (existing == null) {
            children.add(node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
    }
}

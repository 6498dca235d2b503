// Stand-in for Mojang Brigadier's CommandDispatcher: plain, only what this project calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds the command tree and runs input against it. Words are separated by single spaces; at
 * each node the literal children are tried before the argument children, each in the order they
 * were added, and a failed branch is backed out of, so the first path that reaches the end of the
 * input on a node with a command wins.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType INCORRECT_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the tree, merging it into a registered literal of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs the input (without a leading slash) for the source and returns the command's result.
     * When no path matches, throws the error that got furthest into the input.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Attempt attempt = new Attempt(source);
        StringReader reader = new StringReader(input);
        Match<S> match = attempt.walk(root, reader, new LinkedHashMap<>());
        if (match == null) throw attempt.error;
        return match.command().run(new CommandContext<>(source, input, match.arguments()));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** One parse of one input; remembers the furthest error seen while backtracking. */
    private final class Attempt {
        private final S source;
        private CommandSyntaxException error;
        private int errorAt = -1;
        private boolean errorGeneric;

        Attempt(S source) { this.source = source; }

        /** Keeps the error that starts furthest in; at the same place a specific error beats a generic one. */
        private void fail(int at, CommandSyntaxException e, boolean generic) {
            if (error == null || at > errorAt || at == errorAt && errorGeneric && !generic) {
                error = e;
                errorAt = at;
                errorGeneric = generic;
            }
        }

        /** Tries the children of node at the reader's cursor; the reader is left as found on failure. */
        Match<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) {
            List<CommandNode<S>> children = new ArrayList<>();
            for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) children.add(child);
            for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) children.add(child);
            int start = reader.getCursor();
            boolean tried = false;
            for (CommandNode<S> child : children) {
                if (!child.canUse(source)) continue;
                tried = true;
                Match<S> match = tryChild(node, child, reader, new LinkedHashMap<>(arguments));
                if (match != null) return match;
                reader.setCursor(start);
            }
            if (!tried) fail(start, (node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT).createWithContext(reader), true);
            return null;
        }

        private Match<S> tryChild(CommandNode<S> parent, CommandNode<S> child, StringReader reader, Map<String, Object> arguments) {
            int start = reader.getCursor();
            try {
                child.parse(reader, arguments);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                if (child instanceof LiteralCommandNode) {
                    reader.setCursor(start);
                    fail(start, parent == root ? UNKNOWN_COMMAND.createWithContext(reader) : e, true);
                } else {
                    fail(start, e, false);
                }
                return null;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) return new Match<>(child.getCommand(), arguments);
                fail(reader.getCursor(), INCOMPLETE.createWithContext(reader), false);
                return null;
            }
            reader.skip();
            if (!reader.canRead()) {
                fail(reader.getCursor(), INCORRECT_ARGUMENT.createWithContext(reader), true);
                return null;
            }
            return walk(child, reader, arguments);
        }
    }
}

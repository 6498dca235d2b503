// Stand-in for Mojang Brigadier's LiteralCommandNode: plain, only what this project calls.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A node that matches one fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private static final SimpleCommandExceptionType MISMATCH = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));

    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }

    /** Matches when the input at the cursor is the literal followed by a space or the end. */
    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        String rest = reader.getRemaining();
        if (rest.startsWith(literal) && (rest.length() == literal.length() || rest.charAt(literal.length()) == ' ')) {
            reader.setCursor(reader.getCursor() + literal.length());
            return;
        }
        throw MISMATCH.createWithContext(reader);
    }
}

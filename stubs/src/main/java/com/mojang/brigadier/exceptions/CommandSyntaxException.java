// Stand-in for Mojang Brigadier's CommandSyntaxException: plain, only what this project calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command error: a message, and where known the input and the cursor position it applies to. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }


    /** The raw message, followed by up to ten characters of input before the cursor when known. */
    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int at = Math.min(cursor, input.length());
        String before = at > CONTEXT ? "..." + input.substring(at - CONTEXT, at) : input.substring(0, at);
        return text + " at position " + at + ": " + before + "<--[HERE]";
    }
}

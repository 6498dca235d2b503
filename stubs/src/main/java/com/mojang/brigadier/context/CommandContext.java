// Stand-in for Mojang Brigadier's CommandContext: plain, only what this project calls.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

/** What a command runs with: the source, the whole input, and the arguments parsed by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = new HashMap<>(arguments);
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        @SuppressWarnings("unchecked")
        Class<V> boxed = (Class<V>) MethodType.methodType(clazz).wrap().returnType();
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        }
        return boxed.cast(value);
    }
}

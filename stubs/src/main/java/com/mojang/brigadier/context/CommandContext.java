// Stand-in for Brigadier's CommandContext, for the example host only.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() { return source; }

    public Command<S> getCommand() { return command; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        // int.class never matches here; Brigadier maps primitives to their wrappers, so
        // getArgument(name, int.class) works there.
        if (!type.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is not a " + type.getSimpleName() + ": " + value);
        return type.cast(value);
    }
}

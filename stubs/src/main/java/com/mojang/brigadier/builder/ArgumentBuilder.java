// Stand-in for Brigadier's ArgumentBuilder, for the example host only: the builders are the command tree's nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() { return arguments; }

    public Command<S> getCommand() { return command; }

    protected abstract T getThis();

    /** Takes one typed word into the parsed arguments; false where the word doesn't fit this node. */
    public abstract boolean accept(String word, Map<String, Object> parsed);
}

// Stand-in for Brigadier's CommandDispatcher, for the example host only. A typed line is split on single
// spaces; a literal matches the equal word, an argument parses its word by its type; where several children
// fit, each is tried until one ends on a node with a command. Arguments are kept by name.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = find(roots, input.split(" ", -1), 0, new HashMap<>(), source);
        if (context == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return context.getCommand().run(context);
    }

    private CommandContext<S> find(List<ArgumentBuilder<S, ?>> nodes, String[] words, int i,
                                   Map<String, Object> arguments, S source) {
        // Every child is tried in registration order, unlike Brigadier, which skips argument
        // children when a literal matches.
        for (ArgumentBuilder<S, ?> node : nodes) {
            Map<String, Object> parsed = new HashMap<>(arguments);
            if (!node.accept(words[i], parsed)) continue;
            CommandContext<S> found = i < words.length - 1 ? find(node.getArguments(), words, i + 1, parsed, source)
                    : node.getCommand() == null ? null : new CommandContext<>(source, parsed, node.getCommand());
            if (found != null) return found;
        }
        return null;
    }
}

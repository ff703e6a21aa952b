/*
 * Only literal words are matched, register returns the builder instead of Brigadier's built node,
 * and failures throw IllegalArgumentException, not CommandSyntaxException.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Brigadier's CommandDispatcher: literal command trees, parsed word by word. */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.literal, command);
        return command;
    }

    /** Runs {@code input} for {@code source}; an unknown, forbidden or incomplete command throws. */
    public int execute(String input, S source) {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        for (int i = 1; node != null && i < words.length; i++) {
            if (!node.requirement.test(source)) node = null;
            else node = find(node.children, words[i]);
        }
        if (node == null || !node.requirement.test(source) || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source));
    }

    private LiteralArgumentBuilder<S> find(List<LiteralArgumentBuilder<S>> nodes, String word) {
        for (LiteralArgumentBuilder<S> n : nodes) if (n.literal.equals(word)) return n;
        return null;
    }
}

// Small working replacement for Brigadier, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        // Drops an earlier command of the same name, where Brigadier merges the new node's
        // children and command into the existing one.
        root.children.removeIf(child -> child.name.equals(command.name));
        root.children.add(command);
    }

    /** Runs a command typed without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = walk(input, source, arguments);
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** Completions of the last word of a partial input, which may be empty. */
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = walk(input.substring(0, start), source, arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(start));
        for (ArgumentBuilder<S> child : node.children) {
            if (!child.requirement.test(source)) continue;
            if (child.type == null && child.name.startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(child.name);
            } else if (child.type != null && child.suggestions != null) {
                child.suggestions.getSuggestions(new CommandContext<>(source, arguments), builder);
            }
        }
        return builder.build();
    }

    private ArgumentBuilder<S> walk(String input, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        for (String word : input.isBlank() ? List.<String>of() : List.of(input.trim().split(" +"))) {
            node = child(node, word, source, arguments);
        }
        return node;
    }

    private ArgumentBuilder<S> child(ArgumentBuilder<S> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S> child : node.children) {
            if (child.type == null && !child.name.equals(word)) continue;
            // A node the source may not use fails here with its own message, where Brigadier skips
            // it and reports the command as unknown.
            if (!child.requirement.test(source)) throw new CommandSyntaxException("You do not have permission to use '" + word + "'");
            if (child.type != null) arguments.put(child.name, child.type.parse(word));
            return child;
        }
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}

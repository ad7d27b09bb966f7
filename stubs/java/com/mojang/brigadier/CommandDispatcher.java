// Stand-in for Brigadier's CommandDispatcher (Brigadier is not served): keeps the command tree, parses typed
// commands down it and runs the deepest node's command.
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

    /**
     * Returns nothing here, whereas Brigadier's register returns the built LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        this.roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = this.roots;
        ArgumentBuilder<S, ?> node = null;
        while (true) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            int start = reader.getCursor();
            for (ArgumentBuilder<S, ?> child : children) {
                try {
                    // Takes the first child that parses and never revisits its siblings; Brigadier
                    // tries every matching child and keeps the best parse.
                    if (child.parse(reader, arguments)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                    reader.setCursor(start);
                }
            }
            if (next == null) {
                if (error != null)
                    throw error;
                throw new CommandSyntaxException(node == null ? "Unknown command: " + input : "Incorrect argument for command: " + reader.getRemaining());
            }
            node = next;
            if (!reader.canRead())
                break;
            reader.skip();
            children = node.getArguments();
        }
        if (node.getCommand() == null)
            throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}

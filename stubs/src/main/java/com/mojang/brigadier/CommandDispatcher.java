// Stand-in for brigadier's CommandDispatcher: the command tree; registers literal commands and parses and runs command text.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole input (no leading slash) down the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parse(root, reader, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    // Tries each child in order at the cursor; the first one whose branch parses to the end with a command wins.
    private Command<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command", reader);
            }
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (value != null) {
                    arguments.put(child.getName(), value);
                }
                return parse(child, reader, arguments);
            } catch (CommandSyntaxException e) {
                arguments.remove(child.getName());
                failure = failure == null ? e : failure;
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : new CommandSyntaxException("Incorrect argument for command", reader);
    }
}

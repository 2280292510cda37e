// Stand-in for the command library (brigadier): only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Registering a root literal twice merges both trees under it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses the typed line (a leading '/' is dropped) and runs the command it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input.startsWith("/") ? input.substring(1) : input);
        Map<String, Object> args = new HashMap<>();
        CommandSyntaxException[] error = {null};
        CommandNode<S> end = parse(root, reader, source, args, error);
        if (end == null) throw error[0];
        return end.getCommand().run(new CommandContext<>(source, reader.getString(), args));
    }

    /** Tries the children in order (backtracking); returns the executable node that ends the line, or null with the furthest error. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, CommandSyntaxException[] error) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return node;
            fail(error, new CommandSyntaxException("Unknown or incomplete command", reader));
            return null;
        }
        if (node != root) reader.skip(); // the space after the previous part
        int start = reader.getCursor();
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        if (from.getChildren().isEmpty()) fail(error, new CommandSyntaxException("Incorrect argument for command", reader));
        for (CommandNode<S> child : from.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
                if (value != null) args.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                fail(error, e);
                continue;
            }
            CommandNode<S> end = parse(child, reader, source, args, error);
            if (end != null) return end;
            args.remove(child.getName());
        }
        return null;
    }

    private static void fail(CommandSyntaxException[] error, CommandSyntaxException e) {
        if (error[0] == null || e.getCursor() > error[0].getCursor()) error[0] = e;
    }
}

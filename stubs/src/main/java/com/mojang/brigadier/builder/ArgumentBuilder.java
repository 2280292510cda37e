// Stand-in for the command library (brigadier): only the members this mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    /** Child builders are built when this builder is built, so children added later still count. */
    private final List<Object> children = new ArrayList<>();
    protected Command<S> command;
    protected Predicate<S> requirement = s -> true;
    protected CommandNode<S> target;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /**
     * Brigadier throws IllegalStateException here when a redirect target is already set; this stub
     * adds the child anyway.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument);
        return getThis();
    }

    public T then(CommandNode<S> node) {
        children.add(node);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T redirect(CommandNode<S> target) {
        this.target = target;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    @SuppressWarnings("unchecked")
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (Object child : children) {
            node.addChild(child instanceof ArgumentBuilder<?, ?> b ? ((ArgumentBuilder<S, ?>) b).build() : (CommandNode<S>) child);
        }
        return node;
    }
}

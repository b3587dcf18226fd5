// Stand-in for the host (brigadier): a literal command node, with its requirement, children and
// command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    /**
     * Brigadier merges a child whose name is already present into the existing node; this stub
     * keeps both, and child returns the first one the source passes.
     */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /**
     * The child named by the word that the source may use, or null.
     */
    public LiteralArgumentBuilder<S> child(String word, S source) {
        for (LiteralArgumentBuilder<S> child : children) {
            if (child.literal.equals(word) && child.requirement.test(source)) {
                return child;
            }
        }
        return null;
    }

    public Command<S> getCommand() {
        return command;
    }
}

// Stand-in for Brigadier's RequiredArgumentBuilder, for the example host only.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() { return this; }

    @Override
    public boolean accept(String word, Map<String, Object> parsed) {
        try {
            parsed.put(name, type.parse(word));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}

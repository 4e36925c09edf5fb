// Stand-in for Brigadier's ArgumentType, for the example host only: it parses one word.
package com.mojang.brigadier.arguments;

/**
 * Parses one whole word, unlike Brigadier, which reads from a StringReader.
 */
public interface ArgumentType<T> {
    T parse(String word);
}

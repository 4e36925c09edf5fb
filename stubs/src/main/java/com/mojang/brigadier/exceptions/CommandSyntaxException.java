// Stand-in for Brigadier's CommandSyntaxException, for the example host only.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Takes a plain message, unlike Brigadier, which builds it from an exception type.
     */
    public CommandSyntaxException(String message) { super(message); }
}

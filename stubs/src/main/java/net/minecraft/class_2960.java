// Stand-in for Minecraft's Identifier (intermediary class_2960), for the example host only.
package net.minecraft;

public class class_2960 {
    private final String namespace, path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Nothing is checked here; Minecraft throws on characters invalid in a namespace or path.
     */
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}

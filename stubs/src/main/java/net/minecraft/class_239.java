// Stand-in for Minecraft's HitResult (intermediary class_239), for the example host only.
package net.minecraft;

public class class_239 {
    public enum class_240 { field_1333, field_1332 }

    private final class_240 type;

    public class_239(class_240 type) { this.type = type; }

    public class_240 method_17783() { return type; }
}

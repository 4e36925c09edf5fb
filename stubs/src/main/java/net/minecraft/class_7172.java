// Stand-in for Minecraft's SimpleOption (intermediary class_7172), for the example host only.
package net.minecraft;

public record class_7172<T>(T method_41753) {
}

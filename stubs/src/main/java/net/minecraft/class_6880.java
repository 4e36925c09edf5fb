// Stand-in for Minecraft's RegistryEntry (intermediary class_6880), for the example host only.
package net.minecraft;

public record class_6880<T>(T comp_349) {
}

// Stand-in for Minecraft's SkinTextures (intermediary class_8685), for the example host only.
package net.minecraft;

public record class_8685(class_2960 texture) {
}

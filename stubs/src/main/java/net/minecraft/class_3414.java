// Stand-in for Minecraft's SoundEvent (intermediary class_3414), for the example host only.
package net.minecraft;

public record class_3414(String id) {
}

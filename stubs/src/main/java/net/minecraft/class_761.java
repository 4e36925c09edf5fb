// Stand-in for Minecraft's WorldRenderer (intermediary class_761), for the example host only.
package net.minecraft;

public class class_761 {
}

// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779), for the example host only.
package net.minecraft;

public class class_9779 {
}

// Stand-in for Minecraft's EntityAttributes (intermediary class_5134), for the example host only.
package net.minecraft;

public class class_5134 {
    public static final String field_23719 = "minecraft:movement_speed";
}

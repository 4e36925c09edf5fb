// Stand-in for Minecraft's Formatting (intermediary class_124), for the example host only.
package net.minecraft;

public enum class_124 { field_1060, field_1054, field_1068, field_1061 }

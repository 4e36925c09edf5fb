// Stand-in for Minecraft's RenderPipelines (intermediary class_10799), for the example host only.
package net.minecraft;

public class class_10799 {
    /**
     * A plain string here; in Minecraft this field holds a RenderPipeline.
     */
    public static final String field_56883 = "gui_textured";
}

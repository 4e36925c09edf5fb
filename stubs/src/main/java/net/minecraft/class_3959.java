// Stand-in for Minecraft's RaycastContext (intermediary class_3959), for the example host only.
package net.minecraft;

public class class_3959 {
    public enum class_3960 { field_17558, field_17559 }

    public enum class_242 { field_1348 }

    final class_243 start, end;

    /**
     * Shape, fluid handling and entity are ignored here; only the two endpoints are kept.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1657 entity) {
        this.start = start;
        this.end = end;
    }
}

// Stand-in for Minecraft's Box (intermediary class_238), for the example host only.
package net.minecraft;

import java.util.Optional;

/**
 * Box given by its min and max corners; a segment that starts inside it makes method_992 return
 * that start point, while Minecraft's Box.raycast returns empty then.
 */
public class class_238 {
    private final double[] min, max;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        min = new double[] {x1, y1, z1};
        max = new double[] {x2, y2, z2};
    }

    public class_238 method_1014(double v) {
        return new class_238(min[0] - v, min[1] - v, min[2] - v, max[0] + v, max[1] + v, max[2] + v);
    }

    /** The point where the segment from a to b first enters the box. */
    public Optional<class_243> method_992(class_243 a, class_243 b) {
        double[] from = {a.field_1352, a.field_1351, a.field_1350};
        double[] to = {b.field_1352, b.field_1351, b.field_1350};
        double enter = 0, leave = 1;
        for (int i = 0; i < 3; i++) {
            double d = to[i] - from[i];
            if (Math.abs(d) < 1.0E-9) {
                if (from[i] < min[i] || from[i] > max[i]) return Optional.empty();
                continue;
            }
            double t1 = (min[i] - from[i]) / d, t2 = (max[i] - from[i]) / d;
            enter = Math.max(enter, Math.min(t1, t2));
            leave = Math.min(leave, Math.max(t1, t2));
        }
        if (enter > leave) return Optional.empty();
        return Optional.of(a.method_1019(b.method_1020(a).method_1021(enter)));
    }
}

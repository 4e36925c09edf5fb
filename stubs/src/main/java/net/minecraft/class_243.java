// Stand-in for Minecraft's Vec3d (intermediary class_243), for the example host only.
package net.minecraft;

public class class_243 {
    public final double field_1352, field_1351, field_1350;

    public class_243(double x, double y, double z) {
        field_1352 = x;
        field_1351 = y;
        field_1350 = z;
    }

    public class_243 method_1019(class_243 o) { return new class_243(field_1352 + o.field_1352, field_1351 + o.field_1351, field_1350 + o.field_1350); }

    public class_243 method_1020(class_243 o) { return new class_243(field_1352 - o.field_1352, field_1351 - o.field_1351, field_1350 - o.field_1350); }

    public class_243 method_1021(double f) { return new class_243(field_1352 * f, field_1351 * f, field_1350 * f); }

    public class_243 method_1029() {
        double len = Math.sqrt(method_1026(this));
        return len < 1.0E-4 ? new class_243(0, 0, 0) : method_1021(1 / len);
    }

    public double method_1026(class_243 o) { return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350; }

    public double method_1025(class_243 o) {
        class_243 d = method_1020(o);
        return d.method_1026(d);
    }
}

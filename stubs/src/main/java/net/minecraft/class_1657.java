// Stand-in for Minecraft's PlayerEntity (intermediary class_1657), for the example host only.
// sendMessage and playSound print what the player would see and hear.
package net.minecraft;

import java.util.UUID;

/**
 * Player kept in the standing pose with max health 20, unlike Minecraft, where height, eye height
 * and bounding box follow the pose and max health follows its attribute.
 */
public class class_1657 {
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    public double x, y, z, prevX, prevY, prevZ;
    public float yaw, pitch, health = 20f;
    public boolean sprinting;

    public class_1657(String name) { this.name = name; }

    public void moveTo(double x, double y, double z) {
        prevX = this.x; prevY = this.y; prevZ = this.z;
        this.x = x; this.y = y; this.z = z;
    }

    public class_2561 method_5477() { return class_2561.method_43470(name); }

    public UUID method_5667() { return uuid; }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public int method_31477() { return (int) Math.floor(x); }

    public int method_31478() { return (int) Math.floor(y); }

    public int method_31479() { return (int) Math.floor(z); }

    public class_2338 method_24515() { return new class_2338(method_31477(), method_31478(), method_31479()); }

    public float method_17682() { return 1.8f; }

    public class_243 method_33571() { return new class_243(x, y + 1.62, z); }

    public class_243 method_30950(float delta) {
        return new class_243(prevX + (x - prevX) * delta, prevY + (y - prevY) * delta, prevZ + (z - prevZ) * delta);
    }

    public class_238 method_5829() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    /** The look vector from yaw and pitch: yaw 0 faces +Z, pitch 90 faces down. */
    public class_243 method_5828(float delta) {
        // The delta argument is unused here; Minecraft interpolates yaw and pitch by it.
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public float method_36454() { return yaw; }

    public float method_6032() { return health; }

    public float method_6063() { return 20f; }

    /**
     * Gives 0.1 for any attribute asked.
     */
    public double method_45325(String attribute) { return 0.1; }

    public boolean method_5624() { return sprinting; }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "actionbar: " : "chat: ") + message.getString());
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        System.out.println("sound: " + sound.id() + " volume " + volume + " pitch " + pitch);
    }
}

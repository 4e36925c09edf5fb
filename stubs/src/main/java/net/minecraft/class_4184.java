// Stand-in for Minecraft's Camera (intermediary class_4184), for the example host only:
// at the local player's eye, with his yaw and pitch.
package net.minecraft;

public class class_4184 {
    private class_1657 player() { return class_310.method_1551().field_1724; }

    /**
     * Always the player's eye here, even in third person, unlike Minecraft's camera.
     */
    public class_243 method_71156() { return player().method_33571(); }

    public float method_19330() { return player().yaw; }

    public float method_19329() { return player().pitch; }
}

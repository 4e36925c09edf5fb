// Stand-in for Minecraft's KeyBinding (intermediary class_304), for the example host only:
// the host sets its pressed state and counts its presses.
package net.minecraft;

public class class_304 {
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }

    public final int code;
    public boolean pressed;
    public int timesPressed;

    /**
     * Only the key code is kept here; the name, type and category are ignored.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1434() { return pressed; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}

// Stand-in for Minecraft's Window (intermediary class_1041), for the example host only: its GUI-scaled size.
package net.minecraft;

public class class_1041 {
    /**
     * Always 640 by 360 here; Minecraft reports the window's current scaled size.
     */
    public int method_4486() { return 640; }

    public int method_4502() { return 360; }
}

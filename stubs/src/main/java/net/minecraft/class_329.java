// Stand-in for Minecraft's InGameHud (intermediary class_329), for the example host only:
// the vanilla HUD draws nothing here; the host runs the mixins' TAIL handlers after method_1753.
package net.minecraft;

public class class_329 {
    public void method_1753(class_332 context, class_9779 tickCounter) {
    }
}

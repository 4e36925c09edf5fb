// Stand-in for Minecraft's client (MinecraftClient, intermediary class_310), for the example host only.
// It holds what the host sets up; tasks given to execute run at the host's next tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_1657 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_642 serverEntry;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_634 networkHandler = new class_634();
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() { return INSTANCE; }

    public class_642 method_1558() { return serverEntry; }

    public class_634 method_1562() { return field_1724 == null ? null : networkHandler; }

    public class_1041 method_22683() { return window; }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // Null only closes here; Minecraft opens the title screen instead when no world is loaded,
        // and the death screen when the player is dead.
        if (screen == null) {
            System.out.println("screen: closed");
            return;
        }
        screen.method_25423(this, window.method_4486(), window.method_4502());
        System.out.println("screen: opened " + screen.getClass().getSimpleName());
    }

    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}

// Stand-in for Minecraft's Style (intermediary class_2583), for the example host only.
package net.minecraft;

public record class_2583(class_2558 clickEvent, boolean underline) {

    public class_2583 method_10958(class_2558 event) { return new class_2583(event, underline); }

    public class_2583 method_30938(boolean u) { return new class_2583(clickEvent, u); }
}

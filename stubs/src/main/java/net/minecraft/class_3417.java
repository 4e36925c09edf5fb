// Stand-in for Minecraft's SoundEvents (intermediary class_3417), for the example host only;
// each sound is named by its intermediary field.
package net.minecraft;

public class class_3417 {
    public static final class_6880<class_3414> field_14622 = new class_6880<>(new class_3414("field_14622"));
    public static final class_6880<class_3414> field_14793 = new class_6880<>(new class_3414("field_14793"));
}

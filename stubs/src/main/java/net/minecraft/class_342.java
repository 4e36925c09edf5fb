// Stand-in for Minecraft's TextFieldWidget (intermediary class_342), for the example host only.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public String method_1882() { return text; }

    /**
     * No length cap here; Minecraft cuts text past the field's maximum length.
     */
    public void method_1852(String text) { this.text = text; }

    int background() { return 0xFF202020; }

    class_2561 label() { return class_2561.method_43470(text); }
}

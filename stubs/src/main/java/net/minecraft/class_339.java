// Stand-in for Minecraft's ClickableWidget (intermediary class_339), for the example host only.
package net.minecraft;

public abstract class class_339 {
    protected final int x, y, width, height;
    protected class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() { return message; }

    public void method_25355(class_2561 message) { this.message = message; }

    /**
     * Ignores the mouse and visibility; Minecraft renders only visible widgets and sets hover from
     * the mouse position.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, background());
        context.method_27535(null, label(), x + 4, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    abstract int background();

    abstract class_2561 label();
}

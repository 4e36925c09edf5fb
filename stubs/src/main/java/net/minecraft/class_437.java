// Stand-in for Minecraft's Screen (intermediary class_437), for the example host only:
// it keeps its widgets and draws them into the DrawContext.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final List<class_339> children = new ArrayList<>();
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;

    protected class_437(class_2561 title) { field_22785 = title; }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /**
     * Draws no background; Minecraft's Screen renders its background before the widgets.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) child.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25419() { field_22787.method_1507(null); }
}

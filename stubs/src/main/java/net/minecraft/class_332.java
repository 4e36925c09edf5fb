// Stand-in for Minecraft's DrawContext (intermediary class_332), for the example host only:
// it paints into a java.awt image through its matrix stack.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private final Graphics2D g;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(BufferedImage image) { g = image.createGraphics(); }

    public Matrix3x2fStack method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y2));
        int left = Math.round(Math.min(a.x, b.x)), top = Math.round(Math.min(a.y, b.y));
        g.setColor(new Color(color, true));
        g.fillRect(left, top, Math.round(Math.max(a.x, b.x)) - left, Math.round(Math.max(a.y, b.y)) - top);
    }

    /**
     * The textRenderer argument is ignored: the text is drawn in a monospaced AWT font scaled by
     * m00, not with Minecraft's font renderer.
     */
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        Vector2f p = matrices.transformPosition(new Vector2f(x, y));
        float scale = matrices.m00;
        g.setFont(FONT.deriveFont(FONT.getSize2D() * scale));
        int baseline = Math.round(p.y + 8 * scale);
        g.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
        g.drawString(text.getString(), Math.round(p.x + scale), baseline + Math.round(scale));
        g.setColor(new Color(color, true));
        g.drawString(text.getString(), Math.round(p.x), baseline);
    }

    /** A texture is drawn as a blank placeholder square. */
    public void method_25302(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Minecraft samples the given u, v region of the texture instead.
        method_25294(x, y, x + width, y + height, 0xFFC8C8C8);
    }
}

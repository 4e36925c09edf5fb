/*
 * Draws the on-screen overlay for alert pings and the single target marker. renderPings takes the
 * active pings from PingManager and keeps those whose dimension normalizes to the same name as the
 * client's current world. It builds a view-projection matrix from the camera and projects each
 * ping to the screen, pinning off-screen or behind-camera points to the edges. It then draws a
 * card with a head image, the name, a distance and health line, and an optional note. Skin lookups
 * share two static cache fields across frames, and renderHud layers marker and beam renderers
 * after the pings.
 */
package app.ping;

import com.aldelin.obf.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_10799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * World-projected player alert pings.
 * Renders at true 3D screen position: clamps to edge if behind camera.
 * Shows player head skin + name + health + distance + optional location.
 */
public class PingOverlay {

    private static final Logger logger = LoggerFactory.getLogger(StringDecoder.decode("", 77));
    /**
     * Caches a single result. A successful lookup for another name overwrites both fields, and a
     * name that is never found leaves the cache alone, so that name is searched again on every
     * frame.
     */
    private static class_2960 cachedSkin = null;
    private static String cachedName = null;

    /**
     * Passes a fixed 1.0; renderPings never reads tickDelta, so the value does not change the
     * output.
     */
    public static void render(class_332 context) {
        renderPings(context, 1.0f);
    }

    public static void renderPings(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null)
            return;
        if (client.field_1690.field_1842)
            return;

        // Both sides go through toDimensionName and are compared ignoring case, so different ids
        // that map to the same name still match. Pings with a null dimension are dropped.
        // getActivePings also removes inactive pings from the manager as a side effect.
        String currentDim = toDimensionName(client.field_1687.method_27983().method_29177().toString());
        List<AlertPing> pings = PingManager.getInstance().getActivePings().stream()
                .filter(p -> p.dimension != null && toDimensionName(p.dimension).equalsIgnoreCase(currentDim))
                .collect(Collectors.toList());

        class_2338 target = PingManager.getInstance().getTarget();
        // A target with no pings still continues, so the crosshair can draw on its own.
        if (pings.isEmpty() && target == null)
            return;

        class_327 tr = client.field_1772;
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        class_4184 camera = client.field_1773.method_19418();
        double cx = camera.method_71156().field_1352, cy = camera.method_71156().field_1351,
                cz = camera.method_71156().field_1350;
        float yaw = (float) Math.toRadians(camera.method_19330());
        float pitch = (float) Math.toRadians(camera.method_19329());

        float fov = (float) Math.toRadians(client.field_1690.method_41808().method_41753());
        float aspect = (float) sw / sh;
        // Only x, y and w of the result are used later, and clip.z is never checked. A point
        // farther than the far plane is therefore still placed on screen.
        Matrix4f proj = new Matrix4f().perspective(fov, aspect, 0.05f, 1000f);
        // Pitch is applied after yaw. Positions are passed in relative to the camera (world minus
        // cx, cy, cz), so the view matrix needs no translation.
        Matrix4f view = new Matrix4f()
                .rotationX(pitch)
                .rotateY((float) Math.PI + yaw);
        Matrix4f vp = new Matrix4f(proj).mul(view);

        // Draw Target Crosshair
        if (PingManager.getInstance().getTarget() != null) {
            renderTargetMarker(context, client, vp, cx, cy, cz, sw, sh, tr);
        }

        for (AlertPing ping : pings) {
            // Adds 0.5 on all three axes, so the projection aims at the middle of the block rather
            // than its corner.
            double wx = ping.pos.method_10263() + 0.5, wy = ping.pos.method_10264() + 0.5,
                    wz = ping.pos.method_10260() + 0.5;
            float dx = (float) (wx - cx), dy = (float) (wy - cy), dz = (float) (wz - cz);

            Vector4f clip = vp.transform(new Vector4f(dx, dy, dz, 1.0f));
            int ix, iy, margin = 20;

            // A w of zero or less means the point is behind the camera. ang = -(x/w) then has the
            // same sign as x. For example, x=2 and w=-4 give 0.5, which pins the card to the right
            // edge (sw-20). Values under 0.3 in magnitude, including w==0, center it horizontally,
            // and every behind-camera card sits at the top margin.
            if (clip.w <= 0) {
                float ang = clip.w < 0 ? -(clip.x / clip.w) : 0;
                ix = Math.abs(ang) < 0.3f ? sw / 2 : (ang >= 0 ? sw - margin : margin);
                iy = margin;
            } else {
                // Y is negated because screen rows grow downward. For example, ndcX=0.5 on a
                // 400-wide screen gives sx=300. Both axes are then clamped to stay 20 pixels
                // inside the edges.
                float ndcX = clip.x / clip.w, ndcY = -clip.y / clip.w;
                int sx = Math.round((ndcX + 1) / 2 * sw), sy = Math.round((ndcY + 1) / 2 * sh);
                ix = Math.max(margin, Math.min(sw - margin, sx));
                iy = Math.max(margin, Math.min(sh - margin, sy));
            }

            float progress = ping.getProgress();
            // Opacity stays at 255 until progress reaches 0.8, then falls linearly to 0 at 1.0.
            // For example, progress 0.9 gives 127. Cards at alpha 5 or less are skipped entirely.
            int alpha = progress > 0.8f ? Math.max(0, (int) (255 * (1 - (progress - 0.8f) / 0.2f))) : 255;
            if (alpha <= 5)
                continue;

            // Distance
            double distVal = Math.sqrt(dx * dx + dz * dz);
            // Distance is horizontal only (dx and dz, with height ignored). At 1000 or more, the
            // second format is used with the value divided by 1000.
            String distStr = distVal < 1000
                    ? String.format(StringDecoder.decode("", 96), distVal)
                    : String.format(StringDecoder.decode("", 46), distVal / 1000.0);

            Settings s = Settings.getInstance();
            // Health above 14 uses the full color, above 7 the half color, and anything else the
            // low color. Each setting color is OR'd under the fading alpha in the top byte.
            int hpCol = ping.health > 14f
                    ? (alpha << 24) | s.getColorHpFull()
                    : ping.health > 7f ? (alpha << 24) | s.getColorHpHalf() : (alpha << 24) | s.getColorHpLow();
            int nameCol = (alpha << 24) | s.getColorName();
            int distCol = (alpha << 24) | s.getColorDistance();

            // ── Build text ────────────────────────────────────────────
            // Row 1: name
            // Row 2: distance + health
            // Row 3: optional note
            String topLine = ping.playerName;
            String bottomLine = distStr + "" + String.format(StringDecoder.decode("", 69), ping.health);

            float scl = Settings.getInstance().getTextScale();
            int headSize = Math.round(24 * scl);
            int gap = 3;
            // Both lines are measured at unscaled font width and then multiplied by scl. The note
            // line is not part of this width.
            int textW = Math.round(Math.max(tr.method_1727(topLine), tr.method_1727(bottomLine)) * scl);
            int lineH = Math.round(10 * scl);
            int lines = ping.note != null ? 3 : 2;
            // With scl=1 and a note, the height is 3*10 plus 2 gaps, which is 32 and beats the
            // 24-pixel head. Without a note, 21 loses to 24, so the head sets the height.
            int cardH = Math.max(headSize, lines * lineH + Math.round((lines - 1) * 1 * scl));
            int cardW = headSize + gap + textW;

            // Center card on (ix, iy), clamped to the screen
            int cardX = Math.max(2, Math.min(sw - cardW - 2, ix - cardW / 2));
            // The clamp uses Math.min first, so a card larger than the screen ends at the 2 or 4
            // pixel minimum instead of going negative.
            int cardY = Math.max(4, Math.min(sh - cardH - 4, iy - cardH / 2));

            int textX = cardX + headSize + gap;
            int headY = cardY + (cardH - headSize) / 2; // vertically center head

            // ── Draw head ───────────────────────────────────────────
            class_2960 headTex = findPlayerSkin(client, ping.playerName);
            if (headTex != null) {
                // Face layer (64x64 local skin texture)
                // Draw scaled to headSize
                context.method_25302(
                        class_10799.field_56883,
                        headTex, cardX, headY,
                        8.0f, 8.0f, headSize, headSize,
                        8, 8, 64, 64);
                // Hat/overlay layer
                context.method_25302(
                        class_10799.field_56883,
                        headTex, cardX, headY,
                        40.0f, 8.0f, headSize, headSize,
                        8, 8, 64, 64);
            } else {
                // Fallback: filled colored square
                context.method_25294(cardX, headY, cardX + headSize, headY + headSize, (alpha << 24) | 0x888888);
            }

            // ── Draw text lines ─────────────────────────────────────
            int row2Y = cardY + lineH + Math.round(1 * scl);

            // Each row gets its own push, translate and scale, so text drawn at 0,0 in scaled
            // space lands at textX and the row's y. The pop keeps the scale from compounding
            // across rows and pings.
            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, cardY);
            context.method_51448().scale(scl, scl);
            context.method_27535(tr, class_2561.method_43470(topLine), 0, 0, nameCol);
            context.method_51448().popMatrix();

            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, row2Y);
            context.method_51448().scale(scl, scl);
            context.method_27535(tr, class_2561.method_43470(bottomLine), 0, 0, hpCol);
            context.method_51448().popMatrix();

            if (ping.note != null) {
                int row3Y = row2Y + lineH + Math.round(1 * scl);
                // A noteColor of 0 falls back to the settings location color, so 0 cannot be used
                // as an explicit note color.
                int locCol = (ping.noteColor != 0) ? ((alpha << 24) | ping.noteColor) : ((alpha << 24) | s.getColorLocation());

                context.method_51448().pushMatrix();
                context.method_51448().translate(textX, row3Y);
                context.method_51448().scale(scl, scl);
                context.method_27535(tr, class_2561.method_43470(ping.note), 0, 0, locCol);
                context.method_51448().popMatrix();
            }
        }
    }

    /**
     * Unlike pings, a target that is behind the camera or outside the screen is drawn at the
     * screen center instead of being pinned to an edge. The crosshair size follows the text scale,
     * but the label is drawn unscaled.
     */
    private static void renderTargetMarker(class_332 context, class_310 client, Matrix4f vp,
            double cx, double cy, double cz, int sw, int sh, class_327 tr) {
        class_2338 tp = PingManager.getInstance().getTarget();
        if (tp == null)
            return;
        float dx = (float) (tp.method_10263() + 0.5 - cx);
        float dy = (float) (tp.method_10264() + 0.5 - cy);
        float dz = (float) (tp.method_10260() + 0.5 - cz);
        Vector4f clip = vp.transform(new Vector4f(dx, dy, dz, 1.0f));

        int sx = sw / 2, sy = sh / 2;
        if (clip.w > 0) {
            float ndcX = clip.x / clip.w, ndcY = -clip.y / clip.w;
            if (ndcX >= -1 && ndcX <= 1 && ndcY >= -1 && ndcY <= 1) {
                sx = Math.round((ndcX + 1) / 2 * sw);
                sy = Math.round((ndcY + 1) / 2 * sh);
            }
        }

        // Draw a crosshair
        int alpha = 220;
        int col = (alpha << 24) | 0x00CCFF; // Sky blue for target
        int size = Math.round(20 * Settings.getInstance().getTextScale());
        // Draws a horizontal bar and a vertical bar, each 4 pixels thick and size pixels long,
        // with a white 4x4 square over their crossing.
        context.method_25294(sx - size / 2, sy - 2, sx + size / 2, sy + 2, col);
        context.method_25294(sx - 2, sy - size / 2, sx + 2, sy + size / 2, col);
        context.method_25294(sx - 2, sy - 2, sx + 2, sy + 2, (alpha << 24) | 0xFFFFFF);

        // Label
        String coords = String.format(StringDecoder.decode("", 25), tp.method_10263(), tp.method_10264(),
                tp.method_10260());
        int txtCol = (alpha << 24) | 0xFFFFFF;
        int tw = tr.method_1727(coords);
        // The label is centered horizontally and sits 12 pixels above the top end of the vertical
        // bar.
        context.method_27535(tr, class_2561.method_43470(coords), sx - tw / 2, sy - size / 2 - 12, txtCol);
    }

    // ── Skin extraction ────────────────────────────────────────────────────────
    private static class_2960 findPlayerSkin(class_310 client, String playerName) {
        // Returns from the cache only for the exact name stored last. Any other name rescans the
        // player list.
        if (playerName.equals(cachedName) && cachedSkin != null)
            return cachedSkin;

        // Find the player list entry and take its skin textures,
        // then extract the first Identifier they hold.

        if (client.method_1562() == null)
            return null;
        // Names are compared exactly, including case. The outer try makes an exception on one
        // entry skip to the next entry.
        for (class_640 entry : client.method_1562().method_2880()) {
            try {
                if (!playerName.equals(entry.method_2966().name()))
                    continue;

                // Try standard getter if it exists
                try {
                    // First tries the typed getter. If it throws or its result holds no texture,
                    // the code falls through to the reflective path below.
                    class_8685 skin = entry.method_52810();
                    if (skin != null) {
                        class_2960 tex = findTextureIn(skin);
                        if (tex != null) {
                            cachedSkin = tex;
                            cachedName = playerName;
                            return tex;
                        }
                    }
                } catch (Exception ignored) {
                }

                // If that failed, call a getter looked up by name and search its result
                try {
                    // getMethod finds public methods only, including inherited ones. The result is
                    // used directly when it is already the texture type, and searched with
                    // findTextureIn otherwise.
                    Object obj = entry.getClass().getMethod(StringDecoder.decode("", 12)).invoke(entry);
                    if (obj instanceof class_2960) {
                        cachedSkin = (class_2960) obj;
                        cachedName = playerName;
                        return (class_2960) obj;
                    }
                    if (obj != null) {
                        class_2960 tex = findTextureIn(obj);
                        if (tex != null) {
                            cachedSkin = tex;
                            cachedName = playerName;
                            return tex;
                        }
                    }
                } catch (Exception ignored) {
                }

            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the first identifier found in a declared field, then the first returned by any
     * declared no-argument method, which is invoked to get it. Inherited members are not searched.
     * The order of reflected fields and methods is not specified, so if several hold identifiers,
     * which one is returned is not fixed.
     */
    private static class_2960 findTextureIn(Object skinObj) {
        if (skinObj instanceof class_2960)
            return (class_2960) skinObj;
        // Scan all fields for Identifier (including private)
        for (Field f : skinObj.getClass().getDeclaredFields()) {
            try {
                // Lets private fields be read. A failure here or in the read only skips that
                // field.
                f.setAccessible(true);
                Object v = f.get(skinObj);
                if (v instanceof class_2960)
                    return (class_2960) v;
            } catch (Exception ignored) {
            }
        }
        // Call all no-arg methods and return the first Identifier result
        for (Method m : skinObj.getClass().getDeclaredMethods()) {
            try {
                if (m.getParameterCount() != 0)
                    continue;
                m.setAccessible(true);
                Object v = m.invoke(skinObj);
                if (v instanceof class_2960)
                    return (class_2960) v;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Later renderers draw over earlier ones, so markers and beams appear above ping cards.
     * tickCounter is unused and a fixed 1.0 is passed on.
     */
    public static void renderHud(class_332 context, class_9779 tickCounter) {
        renderPings(context, 1.0f);
        PingMarkerRenderer.render(context, 1.0f);
        if (Settings.getInstance().isBeamEnabled()) PingBeamRenderer.renderBeams(context, 1.0f);
    }

    private static String toDimensionName(String dim) {
        // Checks are tried in order and the first match wins, so reordering them changes the
        // results. These checks run on the cleaned, lowercased string.
        String lower = dim.replaceAll(StringDecoder.decode("",90), "").toLowerCase();
        if (lower.contains(StringDecoder.decode("",31))) return StringDecoder.decode("",89);
        if (lower.contains(StringDecoder.decode("",42))) return StringDecoder.decode("",38);
        if (lower.contains(StringDecoder.decode("",9))) return StringDecoder.decode("",10);
        if (lower.contains(StringDecoder.decode("",121))) return StringDecoder.decode("",7);
        if (lower.contains(StringDecoder.decode("",94))) return StringDecoder.decode("",11);
        if (lower.contains(StringDecoder.decode("",22))) return StringDecoder.decode("",100);
        if (lower.contains(StringDecoder.decode("",31))) return StringDecoder.decode("",43);
        if (lower.contains(StringDecoder.decode("",36))) return StringDecoder.decode("",123);
        if (lower.contains(StringDecoder.decode("",13))) return StringDecoder.decode("",68);
        if (lower.contains(StringDecoder.decode("",116))) return StringDecoder.decode("",49);
        if (lower.contains(StringDecoder.decode("",28))) return StringDecoder.decode("",117);
        if (lower.contains(StringDecoder.decode("",76))) return StringDecoder.decode("",57);
        if (lower.contains(StringDecoder.decode("",108))) return StringDecoder.decode("",21);
        if (lower.contains(StringDecoder.decode("",28))) return StringDecoder.decode("",81);
        if (lower.contains(StringDecoder.decode("",2))) return StringDecoder.decode("",116);
        if (lower.contains(StringDecoder.decode("",85))) return StringDecoder.decode("",18);
        if (lower.contains(StringDecoder.decode("",44)))
            return StringDecoder.decode("",48);
        // The checks from here on test the raw string, so they are case-sensitive.
        if (dim.contains(StringDecoder.decode("",87)))
            return StringDecoder.decode("",67);
        if (dim.contains(StringDecoder.decode("",6)))
            return StringDecoder.decode("",60);
        if (dim.contains(StringDecoder.decode("",51)))
            return StringDecoder.decode("",49);
        if (dim.contains(StringDecoder.decode("",50)))
            return StringDecoder.decode("",120);
        if (dim.contains(StringDecoder.decode("",119)))
            return StringDecoder.decode("",104);
        if (dim.contains(StringDecoder.decode("",70)))
            return StringDecoder.decode("",86);
        if (dim.contains(StringDecoder.decode("",65)))
            return StringDecoder.decode("",71);
        if (dim.contains(StringDecoder.decode("",102)))
            return StringDecoder.decode("",26);
        // If there is no colon, indexOf returns -1, so the substring starts at 0 and the whole
        // string is returned. Strings matching no rule are returned unchanged.
        if (dim.contains(StringDecoder.decode("",19)))
            return dim.substring(dim.indexOf(':') + 1);
        return dim;
    }
}

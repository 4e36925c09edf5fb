package app.ping;

import com.aldelin.obf.StringDecoder;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_5134;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class PingMarkerRenderer {

    private static final int LOST_COLOR   = 0xFF8800;
    private static float cachedScale = 1.0f;
    private static long lastScaleTime = 0;

    public static void render(class_332 context, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.field_1690.field_1842) return;

        List<EnemyPing> pings = PingTracker.getInstance().getActivePings();
        if (pings.isEmpty()) return;

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        class_4184 cam = mc.field_1773.method_19418();
        double cx = cam.method_71156().field_1352;
        double cy = cam.method_71156().field_1351;
        double cz = cam.method_71156().field_1350;
        float yaw   = (float) Math.toRadians(cam.method_19330());
        float pitch = (float) Math.toRadians(cam.method_19329());
        // Include the smoothed movement-speed scale in the FOV
        float currentScale = computeFovScale(mc);
        float fovRad = (float) Math.toRadians(mc.field_1690.method_41808().method_41753() * currentScale);

        Matrix4f proj = new Matrix4f().perspective(fovRad, (float) sw / sh, 0.05f, 1000f);
        Matrix4f view = new Matrix4f().rotationX(pitch).rotateY((float) Math.PI + yaw);
        Matrix4f mvp  = new Matrix4f(proj).mul(view);

        class_327 tr = mc.field_1772;
        Settings cfg = Settings.getInstance();

        for (EnemyPing ping : pings) {
            ping.interpolate();
            float progress = ping.getAgeRatio();
            
            // Fading out End Logic
            int alpha = 255;
            if (progress > 0.80f) {
                alpha = (int)(255 * (1.0f - ((progress - 0.80f) / 0.20f)));
                alpha = Math.max(0, alpha);
            }
            
            // Skip pings that have almost faded out
            if (alpha <= 5) continue;

            if (ping.isActive()) {
                // -------- TRACKED PLAYER (real-time) --------
                class_1657 trackedPlayer = null;
                for (class_1657 p : mc.field_1687.method_18456()) {
                    if (p.method_5667().equals(ping.entityId)) { trackedPlayer = p; break; }
                }
                if (trackedPlayer == null) continue;

                class_243 pos = trackedPlayer.method_30950(tickDelta);
                drawTrackedPlayer(context, mvp, cx, cy, cz, sw, sh, tr, cfg, ping, trackedPlayer, pos, alpha);

            } else if (ping.isSeen()) {
                // -------- LOST ANCHOR (fixed world position) --------
                drawPingMarker(context, mvp, cx, cy, cz, sw, sh, tr, cfg, ping, alpha);

            } else {
                // -------- PING MARKER (fixed world position) --------
                class_1657 nearby = null;
                for (class_1657 p : mc.field_1687.method_18456()) {
                    if (p != mc.field_1724 && p.method_5477().getString().equalsIgnoreCase(ping.enemyName)) {
                        nearby = p; break;
                    }
                }
                if (nearby != null) {
                    class_243 pos = nearby.method_30950(tickDelta);
                    drawTrackedPlayer(context, mvp, cx, cy, cz, sw, sh, tr, cfg, ping, nearby, pos, alpha);
                } else {
                    drawPingMarker(context, mvp, cx, cy, cz, sw, sh, tr, cfg, ping, alpha);
                }
            }
        }
    }

    private static float computeFovScale(class_310 mc) {
        if (mc.field_1724 == null) return cachedScale;

        float targetScale = 1.0f;
        try {
            // Movement speed relative to the 0.1 base, softened with a fourth root
            float walkingSpeed = (float) mc.field_1724.method_45325(class_5134.field_23719);
            targetScale = (float) Math.pow(walkingSpeed / 0.1f, 0.25);

            // Sprinting boost
            if (mc.field_1724.method_5624()) {
                targetScale *= 1.06f;
            }

            // Clamp to 0.8 - 1.5
            targetScale = Math.max(0.8f, Math.min(1.5f, targetScale));
        } catch (Exception ignored) {}

        long now = System.currentTimeMillis();
        if (lastScaleTime == 0) {
            cachedScale = targetScale;
        } else {
            long dt = Math.min(now - lastScaleTime, 100); // Cap delta to avoid leaps on lag spikes
            
            // Standard time-based exponential lerp for smoothing. 
            // ~0.01 retention means it reaches 99% of target in 200ms.
            double retention = 0.01; 
            double weight = 1.0 - Math.pow(retention, dt / 200.0);
            
            cachedScale += (float)((targetScale - cachedScale) * weight);
        }
        lastScaleTime = now;

        return cachedScale;
    }



    // Draws a real-time tracked player: nametag plus health and distance, no box
    private static void drawTrackedPlayer(class_332 context, Matrix4f mvp,
                                           double camX, double camY, double camZ,
                                           int sw, int sh, class_327 tr, Settings cfg,
                                           EnemyPing ping, class_1657 player,
                                           class_243 lerpPos, int alpha) {
        double wx = lerpPos.field_1352 - camX;
        double wy = lerpPos.field_1351 + player.method_17682() * 0.5 - camY;
        double wz = lerpPos.field_1350 - camZ;

        Vector4f clip = mvp.transform(new Vector4f((float) wx, (float) wy, (float) wz, 1.0f));
        if (clip.w <= 0.01f) return; // Behind camera

        float ndcX =  clip.x / clip.w;
        float ndcY = -clip.y / clip.w;

        if (ndcX < -1.2f || ndcX > 1.2f || ndcY < -1.2f || ndcY > 1.2f) return;

        int sx = Math.round((ndcX + 1.0f) / 2.0f * sw);
        int sy = Math.round((ndcY + 1.0f) / 2.0f * sh);

        float scale = cfg.getTextScale();

        float hp = player.method_6032();
        double distance = Math.sqrt(wx * wx + wz * wz);

        // Nametag above player's head
        int lineH = (int) (9 * scale);
        int topY = Math.max(2, sy - lineH * 2 - 4);

        // Draw nametag
        drawCenteredText(context, tr, ping.enemyName, sx, topY, scale, (alpha << 24) | 0xFFFFFF, alpha);

        // HP + Distance below nametag
        int hpColor;
        if (hp > 14.0f) hpColor = cfg.getColorHpFull();
        else if (hp > 7.0f) hpColor = cfg.getColorHpHalf();
        else hpColor = cfg.getColorHpLow();

        String healthStr = String.format(StringDecoder.decode("", 40), hp);
        String distStr = distance < 1000.0 ? String.format(StringDecoder.decode("", 18), distance) : String.format(StringDecoder.decode("", 4), distance / 1000.0);
        String info = "" + healthStr + "  " + distStr;
        
        drawCenteredText(context, tr, info, sx, topY + lineH + 2, scale * 0.88f, (alpha << 24) | hpColor, alpha);
    }



    private static void drawPingMarker(class_332 context, Matrix4f mvp,
                                        double camX, double camY, double camZ,
                                        int sw, int sh, class_327 tr, Settings cfg,
                                        EnemyPing ping, int alpha) {
        float wx = (float) (ping.displayX - camX);
        float wy = (float) (ping.displayY + 0.9 - camY); // Raised above the ping position
        float wz = (float) (ping.displayZ - camZ);

        Vector4f clip = mvp.transform(new Vector4f(wx, wy, wz, 1.0f));

        // Off-screen pings are clamped to the screen edge
        final int MARGIN = 16;
        int cx, cy;
        boolean offscreen = false;

        if (clip.w <= 0) {
            // Behind camera → push to horizon edge
            float sdx = clip.w < 0 ? -(clip.x / clip.w) : 0;
            if (Math.abs(sdx) < 0.3f) cx = sw / 2;
            else cx = sdx >= 0 ? sw - MARGIN : MARGIN;
            cy = MARGIN; // Pin to the top edge
            offscreen = true;
        } else {
            float ndcX = clip.x / clip.w;
            float ndcY = -clip.y / clip.w;
            boolean inside = ndcX >= -1f && ndcX <= 1f && ndcY >= -1f && ndcY <= 1f;
            cx = Math.round((ndcX + 1f) / 2f * sw);
            cy = Math.round((ndcY + 1f) / 2f * sh);
            
            if (!inside) {
                cx = Math.max(MARGIN, Math.min(sw - MARGIN, cx));
                cy = Math.max(MARGIN, Math.min(sh - MARGIN, cy));
                offscreen = true;
            }
        }

        float scale = cfg.getTextScale();
        int fs = (int)(11 * scale);
        boolean isLost = ping.isSeen();
        String timeStr   = ping.formatLastSeen();

        double dist = Math.sqrt((double) wx * wx + (double) wz * wz);
        String distStr = dist < 1000.0 ? 
                String.format(StringDecoder.decode("", 55), dist) : String.format(StringDecoder.decode("", 101), dist / 1000.0);

        if (offscreen) {
            drawLabelWithBorder(context, tr, ping.enemyName, cx, cy, alpha, scale, isLost);
            return;
        }

        long now = System.currentTimeMillis();
        int pulse = (int)(alpha * (isLost ? 1.0 : 0.82 + 0.18 * Math.sin(now / 450.0 * Math.PI))) << 24;
        int ringCol = pulse | (isLost ? LOST_COLOR : 0xCC1133);
        // Diamond-shaped pin marker (⬥)
        int mSize = Math.max(6, Math.round(9 * scale));
        int mHalf = mSize / 2;
        int dBase = cy - mHalf;
        
        for (int row = 0; row < mSize; row++) {
            int rw = mHalf - Math.abs(row - mHalf);
            if (rw <= 0) continue;
            int x0 = cx - rw;
            int x1 = cx + rw;
            context.method_25294(x0, dBase + row, x1, dBase + row + 1, ringCol);
        }

        // Text stack
        int nameY;
        if (isLost) {
            // Lost: name, status line and time text
            nameY = Math.max(4, Math.min(sh - fs * 3 - 8, dBase - fs * 3 - 4));
            int labelCol = (alpha << 24) | (isLost ? 0xFF8844 : 0xFFFFFF);
            drawCenteredText(context, tr, ping.enemyName, cx, nameY, scale, labelCol, alpha);
            String sub = StringDecoder.decode("", 23);
            drawCenteredText(context, tr, sub, cx, nameY + fs + 2, scale * 0.9f, (alpha << 24) | 0xFFAA00, alpha);
            if (timeStr != null) drawCenteredText(context, tr, timeStr, cx, nameY + fs * 2 + 4, scale * 0.85f, (alpha << 24) | 0x888888, alpha);
        } else {
            // Ping marker: name + distance
            nameY = Math.max(4, Math.min(sh - fs * 3 - 8, dBase - fs * 2 - 4));
            int labelCol = (alpha << 24) | (isLost ? 0xFF8844 : 0xFFFFFF);
            drawCenteredText(context, tr, ping.enemyName, cx, nameY, scale, labelCol, alpha);
            int distCol = (alpha << 24) | 0xDD8888;
            drawCenteredText(context, tr, distStr, cx, nameY + fs + 2, scale * 0.9f, distCol, alpha);
        }
    }

    // --- Helpers ---

    private static void drawLabelWithBorder(class_332 context, class_327 tr, String text, int cx, int cy,
                                            int alpha, float scale, boolean isLost) {
        int halfSize = 7;
        int borderCol = (alpha << 24) | (isLost ? LOST_COLOR : 0xCC1133);
        
        context.method_25294(cx - halfSize, cy - halfSize, cx + halfSize, cy + halfSize, (int)(alpha * 0.3f) << 24 | 0x0D0D0D);
        context.method_25294(cx - halfSize, cy - halfSize, cx + halfSize, cy - halfSize + 1, borderCol);
        context.method_25294(cx - halfSize, cy + halfSize - 1, cx + halfSize, cy + halfSize, borderCol);
        context.method_25294(cx - halfSize, cy - halfSize, cx - halfSize + 1, cy + halfSize, borderCol);
        context.method_25294(cx + halfSize - 1, cy - halfSize, cx + halfSize, cy + halfSize, borderCol);
        
        // Draw name to the side, safely
        int nameW = (int)(tr.method_1727(text) * scale * 0.8f);
        int nameX = cx < 50 ? (cx + halfSize + 3) : (cx - halfSize - 3 - nameW);
        
        context.method_51448().pushMatrix();
        context.method_51448().translate(nameX, cy - 4);
        context.method_51448().scale(scale * 0.8f, scale * 0.8f);
        context.method_27535(tr, class_2561.method_43470(text), 0, 0, borderCol);
        context.method_51448().popMatrix();
    }

    private static void drawCenteredText(class_332 context, class_327 tr, String text,
                                          int cx, int y, float scale, int color, int alpha) {
        int tw = (int)(tr.method_1727(text) * scale);
        int tx = cx - tw / 2;
        context.method_25294(tx - 3, y - 1, tx + tw + 3, y + (int)(9 * scale) + 1,
                Math.min(alpha, 170) << 24 | 0x000000);
        
        context.method_51448().pushMatrix();
        context.method_51448().translate(tx, y);
        context.method_51448().scale(scale, scale);
        context.method_27535(tr, class_2561.method_43470(text), 0, 0, color);
        context.method_51448().popMatrix();
    }
}

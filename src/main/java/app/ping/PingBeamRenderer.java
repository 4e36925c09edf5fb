package app.ping;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Renders a vertical beam rising from the block position of each active alert ping.
 */
public class PingBeamRenderer {

    private static final int BEAM_HEIGHT = 256;
    private static final int BEAM_SEGMENTS = 128;

    public static void renderBeams(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1842) return;

        List<AlertPing> pingList = PingManager.getInstance().getActivePings();
        if (pingList.isEmpty()) return;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        class_4184 camera = client.field_1773.method_19418();
        double camX = camera.method_71156().field_1352;
        double camY = camera.method_71156().field_1351;
        double camZ = camera.method_71156().field_1350;
        float camYaw = (float) Math.toRadians(camera.method_19330());
        float camPitch = (float) Math.toRadians(camera.method_19329());
        float fov = (float) Math.toRadians(client.field_1690.method_41808().method_41753());

        Matrix4f proj = new Matrix4f().perspective(fov, (float) screenWidth / screenHeight, 0.05f, 2000.0f);
        Matrix4f view = new Matrix4f().rotationX(camPitch).rotateY((float) Math.PI + camYaw);
        Matrix4f mvp = new Matrix4f(proj).mul(view);

        int beamColor = 0xFFFF0000;

        for (AlertPing ping : pingList) {
            if (ping.pos == null) continue;
            if (ping.getProgress() > 0.95f) continue;

            double relX = ping.pos.method_10263() + 0.5 - camX;
            double relY = ping.pos.method_10264()      - camY;
            double relZ = ping.pos.method_10260() + 0.5 - camZ;

            int pixelThick = Math.max(2, Math.round(Settings.getInstance().getBeamWidth() * 5.0f));

            int[] segX = new int[BEAM_SEGMENTS + 1];
            int[] segY = new int[BEAM_SEGMENTS + 1];
            boolean[] segVisible = new boolean[BEAM_SEGMENTS + 1];

            for (int i = 0; i <= BEAM_SEGMENTS; i++) {
                float t = (float) i / BEAM_SEGMENTS;
                double worldY = relY + t * BEAM_HEIGHT;
                Vector4f clip = mvp.transform(new Vector4f((float)relX, (float)worldY, (float)relZ, 1.0f));
                if (clip.w > 0.05f) {
                    float ndcX =  clip.x / clip.w;
                    float ndcY = -clip.y / clip.w;
                    segVisible[i] = ndcX > -2.5f && ndcX < 2.5f;
                    segX[i] = Math.round((ndcX + 1.0f) / 2.0f * screenWidth);
                    segY[i] = Math.round((ndcY + 1.0f) / 2.0f * screenHeight);
                } else {
                    segVisible[i] = i > 0 && segVisible[i - 1];
                    segX[i] = (i > 0 ? segX[i - 1] : screenWidth / 2);
                    segY[i] = -10;
                }
            }

            for (int i = 0; i < BEAM_SEGMENTS; i++) {
                if (!segVisible[i] || !segVisible[i + 1]) continue;
                int x1 = segX[i], y1 = segY[i];
                int x2 = segX[i + 1], y2 = segY[i + 1];

                if (y1 <= y2 || y2 > screenHeight || y1 < 0) continue;

                int lineStartY = Math.max(0, y2);
                int lineEndY   = Math.min(screenHeight, y1);

                for (int py = lineStartY; py <= lineEndY; py++) {
                    float factor = (y1 == y2) ? 0 : (float)(y1 - py) / (y1 - y2);
                    int px = Math.round(x1 + (x2 - x1) * factor);
                    context.method_25294(px - pixelThick, py, px + pixelThick, py + 1, beamColor);
                }
            }
        }
    }
}

/*
 * Renders one frame and checks by colour that an alert card, its beam, a live enemy's name tag and
 * a lost enemy's anchor appear where the projection puts them, then that turning beams off removes
 * the beam colour from the whole frame.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ping.AlertPing;
import app.ping.EnemyPing;
import app.ping.PingManager;
import app.ping.PingTracker;
import app.ping.Settings;

import java.awt.image.BufferedImage;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class HudTest {

    @Test
    void cardMarkersAndBeamAreDrawnWhereTheProjectionPutsThem() throws Exception {
        // Alice's eye at (0.5, 65.62, 0.5), looking along +Z; 70° fov on a 640x360 screen.
        Play.run("me Alice 0.5 64 0.5 0 0", "player Bob -5.5 64 30");
        PingManager.getInstance().addPing(new AlertPing(UUID.randomUUID(), "Alice", new class_2338(0, 65, 20), 20f,
                "", "", AlertPing.Type.LOCATION, null, 0));
        // The second entry of the player list, taken here as Bob after Alice.
        class_1657 bob = class_310.method_1551().field_1687.method_18456().get(1);
        PingTracker.getInstance().addPing(new EnemyPing(bob.method_5667(), "Bob", bob.method_24515()));
        // Eve has no id and is marked lost, so she is drawn as an anchor.
        EnemyPing eve = new EnemyPing("Eve", new class_2338(-11, 75, 40));
        eve.markLost();
        PingTracker.getInstance().addPing(eve);

        Settings.getInstance().setBeamEnabled(true);
        BufferedImage frame = Play.frame();
        // The card at (0, 65, 20) lies straight ahead along +Z, so it is drawn around the centre
        // of the 640x360 frame.
        assertTrue(Play.painted(frame, 0xC8C8C8, 290, 165, 350, 195), "card straight ahead, at the centre");
        assertTrue(Play.painted(frame, 0xFF0000, 314, 40, 326, 60), "beam rising above the card");
        assertTrue(Play.painted(frame, 0xFFFFFF, 355, 155, 390, 180), "Bob's live name tag, right of centre");
        assertTrue(Play.painted(frame, 0xFF8800, 375, 100, 400, 130), "Eve's lost anchor, up and right");

        Settings.getInstance().setBeamEnabled(false);
        // With beams off, no pixel of the beam colour is left anywhere.
        assertFalse(Play.painted(Play.frame(), 0xFF0000, 0, 0, 640, 360), "no beam");
    }
}

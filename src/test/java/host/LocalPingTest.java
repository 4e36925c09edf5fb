/*
 * Tests the ping key V with the example host. A tap announces the spot in chat, plays a sound and
 * shows a card; with no server joined a tap only shows an action bar message. Holding the key
 * shows a crosshair and targets the block looked at, and releasing it places the ping there and
 * clears the target.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ping.AlertPing;
import app.ping.PingManager;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LocalPingTest {

    @BeforeAll
    static void join() {
        Play.run("server mc.example.net", "me Alice 0.5 64 0.5 0 90 15");
        Play.awaitSession();
    }

    @Test
    void tappedPingAnnouncesTheSpotAndShowsItsCard() throws Exception {
        String out = Play.run("me Alice 0.5 64 0.5 0 90", "hold V", "tick", "release V", "tick");
        assertTrue(out.contains("chat: Alice 15 0640"), out);
        assertTrue(out.contains("sound: field_14622 volume 1.2 pitch 1.8"), out);
        // Looking straight down: the card stands at the screen's centre, its head a placeholder square.
        assertTrue(Play.painted(Play.frame(), 0xC8C8C8, 270, 150, 370, 210));

        PingManager.getInstance().clear();
        // An empty server command leaves the server, and the run ends by joining again so the next
        // test has a server.
        out = Play.run("server", "hold V", "tick", "release V", "tick", "server mc.example.net");
        assertTrue(out.contains("actionbar: "), out);
        assertFalse(out.contains("chat: "), out);
        assertTrue(PingManager.getInstance().getActivePings().isEmpty());
    }

    @Test
    void heldPingShowsTheCrosshairAndLandsOnTheBlockLookedAt() throws Exception {
        PingManager.getInstance().clear();
        Play.run("me Alice 0.5 64 0.5 0 0", "block 0 65 5", "hold V", "tick 10");
        // After ten ticks of holding, the target is the block placed ahead of Alice.
        assertEquals(new class_2338(0, 65, 5), PingManager.getInstance().getTarget());
        BufferedImage frame = Play.frame();
        boolean crosshair = false;
        for (int x = 300; x < 340; x++) {
            int c = frame.getRGB(x, 180);
            // A crosshair pixel has low red, green near 0xCC and high blue, sought along the row
            // through the screen centre.
            crosshair |= (c >> 16 & 0xFF) < 40 && Math.abs((c >> 8 & 0xFF) - 0xCC) < 40 && (c & 0xFF) > 215;
        }
        assertTrue(crosshair);

        Play.run("release V", "tick");
        List<AlertPing> pings = PingManager.getInstance().getActivePings();
        assertEquals(1, pings.size());
        assertEquals(new class_2338(0, 65, 5), pings.get(0).pos);
        // Releasing the key clears the target.
        assertEquals(null, PingManager.getInstance().getTarget());
    }
}

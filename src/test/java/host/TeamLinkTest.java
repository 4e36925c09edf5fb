/*
 * Connects Alice to the ping server on team red once for all tests, then has peers send raw JSON
 * lines and ticks the client until the mod shows the result. A team mate's status must become an
 * AlertPing, his report an untracked EnemyPing, a later enemy position must move that ping's
 * display and a timed sighting must mark it seen. A teamless peer's status must not become a ping,
 * and it must reach Alice as chat only while cross-planet pings are on.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ping.AlertPing;
import app.ping.EnemyPing;
import app.ping.PingClient;
import app.ping.PingManager;
import app.ping.PingTracker;
import app.ping.Settings;

import com.aldelin.client.AldeLinClient;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TeamLinkTest {

    @BeforeAll
    static void joinTeam() {
        // The code is saved before connecting so that the session joins team red, and the test
        // then waits for the session.
        Settings.getInstance().setSavedTeamCode(AldeLinClient.currentServer, "red");
        Play.run("server mc.example.net", "me Alice 0.5 64 0.5 0 0");
        Play.awaitSession();
    }

    /** Ticks until done; returns what the host printed meanwhile. */
    static String tickUntil(BooleanSupplier done) {
        String out = "";
        // done is checked before each tick and the loop stops after 100 ticks, so the output is
        // empty if done already holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) out += Play.run("tick");
        return out;
    }

    @Test
    void teamMatesMessagesReachPingsAndTrackerButOutsidersDoNot() throws Exception {
        // Zed sends no team code, so the server keeps him in a team of one and relays his status
        // to no team mate.
        try (Play.Peer tom = new Play.Peer("Tom", "red"); Play.Peer zed = new Play.Peer("Zed", null)) {
            zed.next("team");
            zed.send("{\"type\":\"status\",\"x\":1,\"y\":64,\"z\":1,\"dimension\":\"\",\"hp\":9,\"direction\":\"\",\"location\":\"Zed's\"}");
            // Gives Zed's status time to arrive first, so if it did become a ping it would be
            // counted in the size check below.
            Thread.sleep(200);
            tom.send("{\"type\":\"status\",\"x\":3,\"y\":70,\"z\":-4,\"dimension\":\"\",\"hp\":12,\"direction\":\"\",\"location\":\"Base\"}");
            String out = tickUntil(() -> !PingManager.getInstance().getActivePings().isEmpty());
            List<AlertPing> pings = PingManager.getInstance().getActivePings();
            assertEquals(1, pings.size());
            AlertPing ping = pings.get(0);
            assertEquals("Tom", ping.playerName);
            assertEquals(new class_2338(3, 70, -4), ping.pos);
            assertEquals("Base", ping.note);
            assertEquals(0, ping.noteColor);
            assertTrue(out.contains("sound: field_14622 volume 0.7 pitch 1.8"), out);

            tom.send("{\"type\":\"report\",\"enemy\":\"Eve\",\"x\":10,\"y\":64,\"z\":10}");
            tickUntil(() -> !PingTracker.getInstance().getActivePings().isEmpty());
            EnemyPing eve = PingTracker.getInstance().getActivePings().get(0);
            assertEquals("Eve", eve.enemyName);
            assertFalse(eve.tracked);

            tom.send("{\"type\":\"enemy\",\"name\":\"Eve\",\"x\":20,\"y\":64,\"z\":10}");
            Play.run("tick 4");
            Play.frame();
            Play.run("tick 2");
            Play.frame();
            // Moving from the reported x of 10 toward the new x of 20, any value over 10.5 shows
            // that the display has moved.
            assertTrue(eve.displayX > 10.5, "moved toward the new position: " + eve.displayX);

            // The sighting is stamped 3000 ms in the past, so the last-seen text should start with
            // 3.
            tom.send("{\"type\":\"timed\",\"name\":\"Eve\",\"x\":20,\"y\":64,\"z\":10,\"time\":" + (System.currentTimeMillis() - 3000) + "}");
            tickUntil(eve::isSeen);
            assertTrue(eve.isSeen());
            assertTrue(eve.formatLastSeen().startsWith("3"), eve.formatLastSeen());
        }
    }

    @Test
    void crossPlanetPingsPrintOtherPlayersStatusWhileOn() throws Exception {
        Settings.getInstance().setReceiveCrossPlanetPings(true);
        tickUntil(PingClient.getInstance()::isChatOpen);
        try (Play.Peer zed = new Play.Peer("Zed", null)) {
            zed.next("team");
            zed.send("{\"type\":\"status\",\"x\":1,\"y\":64,\"z\":1,\"dimension\":\"\",\"hp\":9,\"direction\":\"\",\"location\":\"\"}");
            String out = "";
            for (int i = 0; i < 100 && !out.contains("chat: "); i++) out += Play.run("tick");
            assertTrue(out.contains("chat:  0"), out);
        }

        Settings.getInstance().setReceiveCrossPlanetPings(false);
        Play.run("tick");
        assertFalse(PingClient.getInstance().isChatOpen());
    }
}

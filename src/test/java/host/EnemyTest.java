/*
 * End-to-end tests against the example host and ping server: Alice joins team "red", and Tom joins
 * the same team over a plain socket. One test checks that the ping key G marks an enemy looked at
 * but not a team mate. The other checks that a tracked enemy's marker follows him, that the team
 * is sent enemy positions, and that a timed message with his last position follows once a wall
 * hides him.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ping.EnemyPing;
import app.ping.PingClient;
import app.ping.PingTracker;
import app.ping.Settings;

import com.aldelin.client.AldeLinClient;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnemyTest {
    /**
     * Shared by both tests and closed after all of them.
     */
    static Play.Peer tom;

    @BeforeAll
    static void joinTeam() throws Exception {
        // Saved before joining so Alice's hello carries the team code "red".
        Settings.getInstance().setSavedTeamCode(AldeLinClient.currentServer, "red");
        Play.run("server mc.example.net", "me Alice 0.5 64 0.5 0 0");
        Play.awaitSession();
        tom = new Play.Peer("Tom", "red");
        // Ticks up to 100 times until the team list holds both players.
        for (int i = 0; i < 100 && PingClient.getInstance().getPlayers().size() < 2; i++) Play.run("tick");
    }

    @AfterAll
    static void leave() throws Exception {
        tom.close();
    }

    @Test
    void enemyPingMarksTheEnemyLookedAtButNeverATeamMate() {
        PingTracker.getInstance().clear();
        // Tom is a team mate, so pressing G only prints an action bar message and marks nothing.
        String out = Play.run("player Tom 0.5 64 10", "player Bob 0.5 64 -10", "press G", "tick");
        assertTrue(out.contains("actionbar: "), out);
        assertTrue(PingTracker.getInstance().getActivePings().isEmpty());

        // With Tom gone, Bob in the same place is an enemy: a chat line, a sound and one active
        // ping.
        out = Play.run("remove Tom", "player Bob 0.5 64 10", "press G", "tick");
        assertTrue(out.contains("chat: Alice 20Bob 20 0640"), out);
        assertTrue(out.contains("sound: field_14793"), out);
        List<EnemyPing> marked = PingTracker.getInstance().getActivePings();
        assertEquals(1, marked.size());
        assertEquals("Bob", marked.get(0).enemyName);
        assertTrue(marked.get(0).isActive());
        Play.run("remove Bob");
    }

    @Test
    void trackedEnemiesAreFollowedThenLostBehindABlockAndTheTeamGetsTheirPositions() throws Exception {
        PingTracker.getInstance().clear();
        Play.run("player Bob 0.5 64 10", "press G", "tick", "player Bob 4.5 64 10", "tick");
        EnemyPing bob = PingTracker.getInstance().getActivePings().get(0);
        Play.frame();
        Play.run("tick 2");
        Play.frame();
        assertTrue(bob.displayX > 1 && bob.displayX < 4.5, "marker moves toward him: " + bob.displayX);
        JsonObject seen = tom.next("enemy");
        assertEquals("Bob", seen.get("name").getAsString());
        Play.run("player Eve 0.5 64 12", "press G", "tick 12");
        String name = "";
        while (!name.equals("Eve")) name = tom.next("enemy").get("name").getAsString();

        // A wall from x −2 to 6, three blocks high, at z 5, between Alice at z 0.5 and Bob at z
        // 10.
        for (int x = -2; x <= 6; x++) Play.run("block " + x + " 64 5", "block " + x + " 65 5", "block " + x + " 66 5");
        Play.run("tick");
        assertFalse(bob.isActive());
        assertTrue(bob.isSeen());
        JsonObject last = tom.next("timed");
        assertEquals("Alice", last.get("from").getAsString());
        // The last position is Bob's block, x 4 for his x of 4.5, and z 10.
        assertEquals(4, last.get("x").getAsInt());
        assertEquals(10, last.get("z").getAsInt());
        Play.run("remove Eve");
    }
}

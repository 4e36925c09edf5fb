/*
 * Opens the mod's screen with the U key and checks that its buttons act on Settings: Beams flips
 * the beam setting, Text scale changes the scale, and Join saves the typed team code for the
 * current server, or no code when the field is empty. After a Join with blue, a peer already on
 * that team must get a team list naming Alice, and Done must close the screen.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ping.PingClient;
import app.ping.Settings;

import com.aldelin.client.AldeLinClient;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

class ScreenTest {

    @Test
    void buttonsChangeSettingsAndJoinSavesTheTeamCodeForTheNextConnection() throws Exception {
        Settings s = Settings.getInstance();
        Play.run("server mc.example.net", "me Alice 0 64 0", "press U", "tick");
        boolean beams = s.isBeamEnabled();
        float scale = s.getTextScale();
        Play.run("click Beams", "click Text scale");
        assertEquals(!beams, s.isBeamEnabled());
        assertTrue(s.getTextScale() != scale);

        Play.run("type", "click Join");
        assertNull(s.getSavedTeamCode(AldeLinClient.currentServer));

        try (Play.Peer ann = new Play.Peer("Ann", "blue")) {
            Play.run("type blue", "click Join");
            assertEquals("blue", s.getSavedTeamCode(AldeLinClient.currentServer));
            assertFalse(PingClient.getInstance().isConnected());
            Play.awaitSession();
            JsonObject team = ann.next("team");
            while (team.getAsJsonArray("players").size() < 2) team = ann.next("team");
            assertTrue(team.toString().contains("\"Alice\""), team.toString());
        }

        assertTrue(Play.run("click Done").contains("screen: closed"));
        assertNull(class_310.method_1551().field_1755);
    }
}

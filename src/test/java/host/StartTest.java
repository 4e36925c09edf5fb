/*
 * Checks that starting the host loads the mod, with its three key bindings, a U press that opens
 * the screen and a command that gives feedback, and that the waypoint list prints one extra line
 * plus one line per active waypoint.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ping.Waypoint;
import app.ping.WaypointRegistry;

import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startLoadsTheModAndRegistersKeysCommandsAndCallbacks() {
        String out = Play.run("me Alice 0 64 0", "press U", "tick");
        assertEquals(List.of((int) 'V', (int) 'U', (int) 'G'),
                KeyBindingHelper.KEYS.stream().map(k -> k.code).collect(Collectors.toList()));
        assertTrue(out.contains("screen: opened AldeLinScreen"), out);
        assertTrue(Play.run("/  ").contains("feedback: "));
    }

    @Test
    void waypointListGivesALineForEachWaypointOfTheCurrentPool() {
        String out = Play.run("me Alice 0 64 0", "/  ");
        // Splitting with limit -1 keeps trailing empty pieces, so n markers give n + 1 pieces; for
        // example, 3 markers give 4 pieces, which counts as 3 lines.
        int lines = out.split("feedback: ", -1).length - 1;
        assertEquals(1 + WaypointRegistry.getInstance().getActiveWaypoints().size(), lines, out);
        for (Waypoint wp : WaypointRegistry.getInstance().getActiveWaypoints())
            assertTrue(out.contains(wp.x + "" + wp.z), out);
    }
}

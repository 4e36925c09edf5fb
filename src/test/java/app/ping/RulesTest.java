/*
 * Unit tests of the ping rules with no server: one alert a player in PingManager, expiry of alert
 * and enemy pings by the Settings lifetimes, name matching in PingTracker, waypoint lookup,
 * clamping of setters and defaults of a settings file. The stores and settings are singletons
 * shared by every test, so reset puts the lifetimes back and empties both stores before each test.
 * The timing tests sleep and check progress within wide margins.
 */
package app.ping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RulesTest {
    private final Settings settings = Settings.getInstance();
    private final class_2338 origin = new class_2338(0, 64, 0);

    @BeforeEach
    void reset() {
        // Tests shorten these lifetimes, and the singleton keeps them, so each test starts again
        // from these values.
        settings.setPingLifetimeSeconds(10);
        settings.setEnemyPingLifetimeSeconds(60);
        settings.setOutOfSightLifetimeSeconds(10);
        PingManager.getInstance().clear();
        PingTracker.getInstance().clear();
    }

    private static AlertPing ping(String player) {
        // Every ping has the same position; only the player name differs, which is what the store
        // tests key on.
        return new AlertPing(UUID.randomUUID(), player, new class_2338(1, 2, 3), 20f, "", "", AlertPing.Type.LOCATION, null, 0);
    }

    @Test
    void pingManagerKeepsOnePingAPlayerTheOldestReplaced() {
        AlertPing first = ping("Ann");
        AlertPing second = ping("Ann");
        AlertPing other = ping("Bob");
        PingManager.getInstance().addPing(first);
        PingManager.getInstance().addPing(other);
        // Ann's second ping replaces her first, so two pings are left, Bob's and Ann's newer one.
        PingManager.getInstance().addPing(second);
        List<AlertPing> active = PingManager.getInstance().getActivePings();
        assertEquals(2, active.size());
        assertTrue(active.contains(second) && active.contains(other));
    }

    @Test
    void alertPingProgressesToExpiryAndLeavesThePingManager() throws Exception {
        // A 1 s lifetime: progress is elapsed / 1000, so about 0.6 after 600 ms and at least 1.1
        // after 1100 ms, when the ping is no longer active.
        settings.setPingLifetimeSeconds(1);
        AlertPing p = ping("Ann");
        PingManager.getInstance().addPing(p);
        assertTrue(p.isActive());
        assertTrue(p.getProgress() < 0.2f);
        Thread.sleep(600);
        assertTrue(p.getProgress() > 0.5f && p.getProgress() < 1f);
        Thread.sleep(500);
        assertFalse(p.isActive());
        assertTrue(p.getProgress() >= 1f);
        // The expired ping is no longer among the manager's active pings.
        assertTrue(PingManager.getInstance().getActivePings().isEmpty());
    }

    @Test
    void pingTrackerKeepsOneEntryANameAndMovesOnlyBroadcastEnemies() throws Exception {
        PingTracker tracker = PingTracker.getInstance();
        EnemyPing tracked = new EnemyPing(UUID.randomUUID(), "Eve", origin);
        // The ping without an id for "eve" and the tracked "Eve" match although their case
        // differs, so only the later one stays.
        tracker.addPing(new EnemyPing("eve", origin));
        tracker.addPing(tracked);
        assertEquals(List.of(tracked), tracker.getActivePings());

        // A ping with an id ignores both update calls: its marker stays at 0.5, the centre of
        // block 0, and lastSeen stays 0.
        tracker.updateEnemy("Eve", new class_2338(9, 64, 9), 1234L);
        tracker.moveEnemy("Eve", 9, 64, 9);
        tracked.interpolate();
        Thread.sleep(100);
        tracked.interpolate();
        assertTrue(tracked.isActive());
        assertEquals(0, tracked.lastSeen);
        assertEquals(0.5, tracked.displayX);

        // A ping made without an id is moved by updateEnemy, here under the name "max", and takes
        // the time passed in as lastSeen.
        EnemyPing broadcast = new EnemyPing("Max", origin);
        tracker.addPing(broadcast);
        tracker.updateEnemy("max", new class_2338(9, 64, 9), 1234L);
        assertEquals(1234L, broadcast.lastSeen);
        assertTrue(broadcast.isSeen());
    }

    @Test
    void enemyPingIsFreshFromCreationThenFromLastSeen() throws Exception {
        // Enemy lifetime 1 s and out-of-sight 60 s: after 1.1 s the never-lost ping is stale,
        // while the lost one counts from markLost.
        settings.setEnemyPingLifetimeSeconds(1);
        settings.setOutOfSightLifetimeSeconds(60);
        EnemyPing neverLost = new EnemyPing(UUID.randomUUID(), "Eve", origin);
        EnemyPing lost = new EnemyPing(UUID.randomUUID(), "Max", origin);
        Thread.sleep(1100);
        lost.markLost();
        assertFalse(neverLost.isFresh());
        assertTrue(lost.isFresh());

        // With the out-of-sight time cut to 1 s, the lost ping is stale 1.1 s after markLost.
        settings.setOutOfSightLifetimeSeconds(1);
        Thread.sleep(1100);
        assertFalse(lost.isFresh());
    }

    @Test
    void enemyPingInterpolatesTowardItsTarget() throws Exception {
        EnemyPing p = new EnemyPing(UUID.randomUUID(), "Eve", origin);
        // The first interpolate leaves the marker at its start; after 100 ms the next one has
        // moved it part of the way toward 10.5.
        p.setTarget(10.5, 64, 0.5);
        p.interpolate();
        assertEquals(0.5, p.displayX);
        Thread.sleep(100);
        p.interpolate();
        assertTrue(p.displayX > 0.5 && p.displayX < 10.5, "" + p.displayX);
    }

    @Test
    void waypointRegistryFindsTheNearestAndSetWaypointKeepsIconAndColour() {
        WaypointRegistry registry = WaypointRegistry.getInstance();
        Waypoint fixed = registry.findNearestFixedWaypoint(0, 0);
        assertTrue(registry.getFixedWaypoints().contains(fixed));
        // The found waypoint is checked against every fixed waypoint, so a nearer one would fail
        // the test.
        for (Waypoint wp : registry.getFixedWaypoints()) assertTrue(fixed.distanceTo(0, 0) <= wp.distanceTo(0, 0));

        Waypoint existing = registry.findNearestWaypoint(0, 0);
        // Moving a waypoint by name keeps its icon and colour.
        registry.setWaypoint(existing.name, 5, 6);
        Waypoint moved = registry.findNearestWaypoint(5, 6);
        assertEquals(5, moved.x);
        assertEquals(6, moved.z);
        assertEquals(existing.icon, moved.icon);
        assertEquals(existing.color, moved.color);

        // A new name is stored capitalised, as "Camp", with colour 0xAAAAAA.
        registry.setWaypoint("camp", 100, 100);
        Waypoint camp = registry.findNearestWaypoint(100, 100);
        assertEquals("Camp", camp.name);
        assertEquals(0xAAAAAA, camp.color);
        assertEquals(5, registry.findNearestWaypoint(4, 4).x);
    }

    @Test
    void settingsSettersClampToTheirRanges() {
        // Each value lies outside its range and is expected to clamp to 3, 1, 60, 1, 0, 1000 and
        // 0.1.
        settings.setTextScale(10f);
        settings.setPingLifetimeSeconds(0);
        settings.setEnemyPingLifetimeSeconds(100);
        settings.setOutOfSightLifetimeSeconds(-5);
        settings.setPingSoundVolume(-1f);
        settings.setHoldTimeMs(5000);
        settings.setBeamWidth(0f);
        assertEquals(3f, settings.getTextScale());
        assertEquals(1, settings.getPingLifetimeSeconds());
        assertEquals(60, settings.getEnemyPingLifetimeSeconds());
        assertEquals(1, settings.getOutOfSightLifetimeSeconds());
        assertEquals(0f, settings.getPingSoundVolume());
        assertEquals(1000, settings.getHoldTimeMs());
        assertEquals(0.1f, settings.getBeamWidth());
    }

    @Test
    void settingsFileWithoutNewerFieldsKeepsTheirDefaults() {
        // A file holding only textScale; the fields it lacks keep their defaults.
        Settings.SettingsData data = new Gson().fromJson("{\"textScale\":2.0}", Settings.SettingsData.class);
        assertEquals(2f, data.textScale);
        assertEquals(10, data.pingLifetimeSeconds);
        assertEquals(60, data.enemyPingLifetimeSeconds);
        assertTrue(data.beamEnabled);
        assertEquals(1f, data.beamWidth);
    }
}

/*
 * Holds three ordered pools of named map markers, primary, secondary and fixed, each keyed by
 * lowercase name. All three are filled once when the single instance is built, from built-in
 * coordinates that a matching entry in the Settings mine overrides can replace. The static
 * dimension string picks which of the primary or secondary pools the nearest search, setWaypoint
 * and getActiveWaypoints use at call time. The fixed pool has its own query and is not changed by
 * setWaypoint, which updates the chosen pool in memory and saves the new coordinates as an
 * override in Settings.
 */
package app.ping;

import com.aldelin.AldeLin;
import com.aldelin.obf.StringDecoder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class WaypointRegistry {

    /**
     * Created at class initialization, and its constructor reads Settings, so the first use of
     * this class also loads the settings file.
     */
    private static final WaypointRegistry INSTANCE = new WaypointRegistry();

    /** Primary waypoints: key = lowercase name, value = Waypoint */
    private final Map<String, Waypoint> primaryWaypoints = new LinkedHashMap<>();

    /** Secondary waypoints: key = lowercase name, value = Waypoint */
    private final Map<String, Waypoint> secondaryWaypoints = new LinkedHashMap<>();

    /** Fixed location markers — NOT editable by setWaypoint */
    private final Map<String, Waypoint> fixedWaypoints = new LinkedHashMap<>();

    // ------------------------------------------------------------------
    // Singleton
    // ------------------------------------------------------------------
    public static WaypointRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Read on every query rather than cached, and volatile so a value written on one thread is
     * seen by the next query on another.
     */
    public static volatile String dimension = StringDecoder.decode("", 86);

    // ------------------------------------------------------------------
    // Constructor — populate hardcoded defaults
    // ------------------------------------------------------------------
    private WaypointRegistry() {
        registerDefaults();
    }

    /**
     * The LinkedHashMaps keep registration order as iteration order, which decides ties in
     * findNearest and the order of getActiveWaypoints and getFixedWaypoints.
     */
    private void registerDefaults() {
        // Primary waypoints
        registerPrimary(StringDecoder.decode("", 47), StringDecoder.decode("", 109), -1374, -660, 0xFFAA00);
        registerPrimary(StringDecoder.decode("", 70), StringDecoder.decode("", 22), -1147, -250,  0x555555);
        registerPrimary(StringDecoder.decode("", 3), StringDecoder.decode("", 116),  -1296,  338,  0xD8C8B8);
        registerPrimary(StringDecoder.decode("", 10), StringDecoder.decode("", 2), -574,  366,  0x2255CC);
        registerPrimary(StringDecoder.decode("", 49), StringDecoder.decode("", 3), -210, -470,  0xFF2222);
        registerPrimary(StringDecoder.decode("", 109), StringDecoder.decode("", 79),  458, -132,  0xFFD700);
        registerPrimary(StringDecoder.decode("", 118), StringDecoder.decode("", 31),  1349,  517,  0x44EEFF);
        registerPrimary(StringDecoder.decode("", 69), StringDecoder.decode("", 18), 1351, -679, 0x11DD55);

        // Secondary waypoints
        registerSecondary(StringDecoder.decode("", 96), StringDecoder.decode("", 113), -1350, -676, 0xFFAA00);
        registerSecondary(StringDecoder.decode("", 85), StringDecoder.decode("", 14), -1090, -340, 0x555555);
        registerSecondary(StringDecoder.decode("", 30), StringDecoder.decode("", 113), -1405,  378,  0xD8C8B8);
        registerSecondary(StringDecoder.decode("", 29), StringDecoder.decode("", 103), -608,  493,  0x2255CC);
        registerSecondary(StringDecoder.decode("", 79), StringDecoder.decode("", 87), -191, -288,  0xFF2222);
        registerSecondary(StringDecoder.decode("", 60), StringDecoder.decode("", 33),  404,  466,  0xFFD700);
        registerSecondary(StringDecoder.decode("", 111), StringDecoder.decode("", 76), 910, -534, 0x44EEFF);
        registerSecondary(StringDecoder.decode("", 49), StringDecoder.decode("", 19), 1366,  504,  0x11DD55);

        // Fixed locations (always available, not editable)
        registerFixed(StringDecoder.decode("", 91), StringDecoder.decode("", 27), 1189, -13, 0x555555);
        registerFixed(StringDecoder.decode("", 30), StringDecoder.decode("", 93), 748, -17, 0xFFD700);
        registerFixed(StringDecoder.decode("", 101), StringDecoder.decode("", 3), 748,  403,  0xD8C8B8);
        registerFixed(StringDecoder.decode("", 94), StringDecoder.decode("", 115), 1188, 403, 0x44EEFF);
    }

    // ------------------------------------------------------------------
    // Helpers to register (check overrides first)
    // ------------------------------------------------------------------
    private void registerPrimary(String name, String icon, int x, int z, int color) {
        // An override replaces only x and z; name, icon and color still come from the built-in
        // entry.
        Map<String, int[]> overrides = Settings.getInstance().getMineOverrides();
        String key = name.toLowerCase();
        int[] override = overrides.containsKey("" + key) ? overrides.get("" + key)
                       : overrides.containsKey(key) ? overrides.get(key) : null;
        primaryWaypoints.put(key, override != null
            ? new Waypoint(name, icon, override[0], override[1], color)
            : new Waypoint(name, icon, x, z, color));
    }

    private void registerSecondary(String name, String icon, int x, int z, int color) {
        Map<String, int[]> overrides = Settings.getInstance().getMineOverrides();
        String key = name.toLowerCase();
        // Secondary entries do a single lookup of the key, and a missing entry keeps the built-in
        // coordinates.
        int[] override = overrides.get("" + key);
        secondaryWaypoints.put(key, override != null
            ? new Waypoint(name, icon, override[0], override[1], color)
            : new Waypoint(name, icon, x, z, color));
    }

    private void registerFixed(String name, String icon, int x, int z, int color) {
        Map<String, int[]> overrides = Settings.getInstance().getMineOverrides();
        String key = name.toLowerCase();
        // Fixed entries look up the key with every occurrence of a decoded substring removed, so
        // the override key can differ from the map key used here.
        int[] override = overrides.get("" + key.replace(StringDecoder.decode("", 43), ""));
        fixedWaypoints.put(key, override != null
            ? new Waypoint(name, icon, override[0], override[1], color)
            : new Waypoint(name, icon, x, z, color));
    }

    // ------------------------------------------------------------------
    // Query — excludes fixed locations
    // ------------------------------------------------------------------

    /**
     * Returns the nearest waypoint to the given coordinates from the pool
     * selected by the current dimension. Returns null if no waypoints are loaded.
     */
    public Waypoint findNearestWaypoint(int px, int pz) {
        // The pool is chosen when the method is called, so a change to dimension affects the next
        // search without a rebuild.
        Map<String, Waypoint> pool = StringDecoder.decode("", 88).equals(dimension)
            ? secondaryWaypoints : primaryWaypoints;
        return findNearest(pool, px, pz);
    }

    /**
     * Returns the nearest fixed location.
     */
    public Waypoint findNearestFixedWaypoint(int px, int pz) {
        return findNearest(fixedWaypoints, px, pz);
    }

    /**
     * Linear scan with a strict less-than, so on equal distances the earliest registered waypoint
     * wins. For example, from (0, 0), markers at (3, 4) and (-4, 3) are both 5 away, and the first
     * one is returned. An empty pool returns null.
     */
    private Waypoint findNearest(Map<String, Waypoint> pool, int px, int pz) {
        Waypoint nearest = null;
        double minDistance = Double.MAX_VALUE;
        for (Waypoint wp : pool.values()) {
            double dist = wp.distanceTo(px, pz);
            if (dist < minDistance) {
                minDistance = dist;
                nearest = wp;
            }
        }
        return nearest;
    }

    // ------------------------------------------------------------------
    // Mutation — only affects the non-fixed pools
    // ------------------------------------------------------------------

    /**
     * Overrides or adds a waypoint in the current dimension pool.
     */
    public void setWaypoint(String name, int x, int z) {
        // Keys are lowercased, so "Base" and "base" are the same entry; replacing an existing key
        // keeps its place in the LinkedHashMap, while a new name is added at the end.
        String key = name.toLowerCase();
        boolean isSecondary = StringDecoder.decode("", 114).equals(dimension);
        Map<String, Waypoint> pool = isSecondary ? secondaryWaypoints : primaryWaypoints;

        // Preserve icon/colour if it already exists, otherwise use defaults
        Waypoint existing = pool.get(key);
        String icon  = existing != null ? existing.icon  : StringDecoder.decode("", 7);
        // A new name is stored with only its first character upper-cased, so "alpha" becomes
        // "Alpha", and it gets the default icon and gray 0xAAAAAA.
        String label = existing != null ? existing.name  : capitalize(name);
        int    color = existing != null ? existing.color : 0xAAAAAA;

        pool.put(key, new Waypoint(label, icon, x, z, color));

        // Persist to settings
        String dimPrefix = isSecondary ? StringDecoder.decode("", 51) : StringDecoder.decode("", 87);
        // setMineOverride saves the whole settings file, so each call writes to disk; the
        // in-memory pool is already updated above.
        Settings.getInstance().setMineOverride(dimPrefix + key, x, z);

        AldeLin.LOGGER.info(StringDecoder.decode("", 55), label, dimension, x, z);
    }

    /** Returns an unmodifiable view of all non-fixed waypoints for the current dimension. */
    public Collection<Waypoint> getActiveWaypoints() {
        // A read-only view over the live map values, so later setWaypoint calls on that pool show
        // through it; which pool is used is fixed when this method is called.
        return Collections.unmodifiableCollection(
            StringDecoder.decode("", 51).equals(dimension) ? secondaryWaypoints.values() : primaryWaypoints.values()
        );
    }

    /** Returns all fixed location markers. */
    public Collection<Waypoint> getFixedWaypoints() {
        return Collections.unmodifiableCollection(fixedWaypoints.values());
    }

    // ------------------------------------------------------------------
    // Utility
    // ------------------------------------------------------------------
    private static String capitalize(String s) {
        // Null and empty input are returned unchanged, so charAt(0) never runs on an empty string.
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}

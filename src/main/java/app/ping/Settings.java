/*
 * Keeps the mod's user preferences in one lazily loaded instance backed by a pretty-printed JSON
 * file. Setting accessors call ensureLoaded, which runs load at most once. Each setter clamps its
 * value where a range applies and then rewrites the whole file through save. load and save convert
 * through SettingsData, a flat mirror of the fields that Gson reads and writes, and
 * resolveConfigPath works out the file location once and caches it. The two device ID methods read
 * their own files and use values held here only when that file access throws.
 */
package app.ping;

import com.aldelin.AldeLin;
import com.aldelin.obf.StringDecoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public class Settings {

    /**
     * Built when the class initializes; the empty constructor leaves every field at its declared
     * default, so nothing is read from disk until the first accessor runs.
     */
    private static final Settings INSTANCE = new Settings();
    /**
     * One shared Gson with pretty printing, so the saved file is indented JSON that can be edited
     * by hand; load clamps whatever it reads back.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null until resolveConfigPath first resolves or falls back; after that, load and save both
     * use the cached path.
     */
    private Path configPath = null;

    /**
     * The first call creates the config directory under the game directory and resolves the file
     * inside it. If any step throws, for example when the directory cannot be created, it uses a
     * path built from a fixed string instead. Either result is cached, so the directory creation
     * and the log line happen once per run.
     */
    private Path resolveConfigPath() {
        if (configPath != null) return configPath;
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve(StringDecoder.decode("", 76));
            Files.createDirectories(dir);
            configPath = dir.resolve(StringDecoder.decode("", 62));
            AldeLin.LOGGER.info(StringDecoder.decode("", 43), configPath.toAbsolutePath());
        } catch (Exception e) {
            configPath = Paths.get(StringDecoder.decode("", 114));
            AldeLin.LOGGER.warn(StringDecoder.decode("", 120), configPath.toAbsolutePath());
        }
        return configPath;
    }

    public static Settings getInstance() {
        return INSTANCE;
    }

    // Text scale — 1.0 default
    private float textScale = 1.0f;
    // Ping lifetime in seconds
    private int pingLifetimeSeconds = 10;
    // Enemy ping lifetime in seconds (longer = stays visible longer)
    private int enemyPingLifetimeSeconds = 60;
    // Out-of-sight lifetime in seconds (1-60)
    private int outOfSightLifetimeSeconds = 10;
    // Whether to return to all chat
    private boolean returnToAllChat = true;
    // Volume for incoming ping sounds (0.0 - 3.0)
    private float pingSoundVolume = 1.0f;
    // Hold time in milliseconds
    private int holdTimeMs = 350;
    // Beam width multiplier
    private float beamWidth = 1.0f;
    // Stored team codes keyed by server
    private Map<String, String> savedTeamCodes = new HashMap<>();
    // Device UUID
    private String deviceId = null;
    // Fallback device UUID
    private String fallbackDeviceId = null;

    // HUD Color settings — RGB format (0xRRGGBB)
    private int colorName      = 0xFFFFFF; // white
    private int colorDistance   = 0xFFFFFF; // white
    private int colorHpFull     = 0x55FF55; // green
    private int colorHpHalf     = 0xFFFF55; // yellow
    private int colorHpLow      = 0xFF5555; // red
    private int colorLocation   = 0xAAAAAA; // gray   (player location line)

    // Beam color — RGB (0xRRGGBB), default red
    private int colorBeam = 0xFF0000;
    // Whether beams are enabled
    private boolean beamEnabled = true;
    // Receive pings from players on other planets
    private boolean receiveCrossPlanetPings = false;
    // Chat line coordinate text color
    private int chatCoordColor = 0xAAAAAA;
    private boolean chatCoordBold = false;
    private Map<String, int[]> mineOverrides = new HashMap<>();
    /**
     * Marks that load has been attempted; nothing resets it, so edits made to the file on disk
     * while running are not picked up.
     */
    private boolean loaded = false;

    private Settings() { }

    /**
     * The flag is set before load runs, so a load that fails or finds no file is not retried on
     * the next access; the in-memory defaults stay in use.
     */
    private void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            load();
        }
    }

    public float getTextScale() {
        ensureLoaded();
        return textScale;
    }

    public void setTextScale(float scale) {
        ensureLoaded();
        // Clamped to 0.5–3.0: setTextScale(5.0f) stores 3.0 and setTextScale(0.2f) stores 0.5, and
        // the clamped value is what gets saved.
        this.textScale = Math.max(0.5f, Math.min(3.0f, scale));
        save();
    }

    public int getPingLifetimeSeconds() {
        ensureLoaded();
        return pingLifetimeSeconds;
    }

    public void setPingLifetimeSeconds(int seconds) {
        ensureLoaded();
        // Clamped to 1–60 seconds: 0 becomes 1 and 120 becomes 60.
        this.pingLifetimeSeconds = Math.max(1, Math.min(60, seconds));
        save();
    }

    public long getPingLifetimeMillis() {
        // The 1000L literal makes the product a long, so 10 seconds becomes 10000L milliseconds.
        return getPingLifetimeSeconds() * 1000L;
    }

    public int getEnemyPingLifetimeSeconds() {
        ensureLoaded();
        return enemyPingLifetimeSeconds;
    }

    public void setEnemyPingLifetimeSeconds(int seconds) {
        ensureLoaded();
        // Uses the same 1–60 range as the other lifetimes, so the default of 60 is already the
        // upper bound.
        this.enemyPingLifetimeSeconds = Math.max(1, Math.min(60, seconds));
        save();
    }

    public long getEnemyPingLifetimeMillis() {
        return getEnemyPingLifetimeSeconds() * 1000L;
    }

    public int getOutOfSightLifetimeSeconds() {
        ensureLoaded();
        return outOfSightLifetimeSeconds;
    }

    public void setOutOfSightLifetimeSeconds(int seconds) {
        ensureLoaded();
        this.outOfSightLifetimeSeconds = Math.max(1, Math.min(60, seconds));
        save();
    }

    public long getOutOfSightLifetimeMillis() {
        return getOutOfSightLifetimeSeconds() * 1000L;
    }

    public float getPingSoundVolume() {
        ensureLoaded();
        return pingSoundVolume;
    }

    public void setPingSoundVolume(float volume) {
        ensureLoaded();
        // 0.0 is allowed, so the volume can be set to silent; 4.0 is stored as 3.0.
        this.pingSoundVolume = Math.max(0.0f, Math.min(3.0f, volume));
        save();
    }

    public boolean isReturnToAllChat() {
        ensureLoaded();
        return returnToAllChat;
    }

    public void setReturnToAllChat(boolean value) {
        ensureLoaded();
        this.returnToAllChat = value;
        save();
    }

    /**
     * With no file present it writes the current defaults so the file exists next run, and returns
     * without parsing. Otherwise every numeric setting is clamped to the range its setter uses, so
     * a hand-edited value outside the range is pulled back in.
     */
    private void load() {
        Path configPath = resolveConfigPath();
        if (!Files.exists(configPath)) {
            AldeLin.LOGGER.info(StringDecoder.decode("", 73));
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(configPath)) {
            // SettingsData has a no-argument constructor, so Gson starts from its field
            // initializers and any key missing from the JSON keeps that default; an empty file
            // yields null, which the check below skips.
            SettingsData data = gson.fromJson(reader, SettingsData.class);
            if (data != null) {
                // Example: a file holding "holdTimeMs": 50 loads as 100, and "textScale": 10 loads
                // as 3.0.
                this.textScale           = Math.max(0.5f, Math.min(3.0f, data.textScale));
                this.pingLifetimeSeconds = Math.max(1, Math.min(60, data.pingLifetimeSeconds));
                this.enemyPingLifetimeSeconds = Math.max(1, Math.min(60, data.enemyPingLifetimeSeconds));
                this.outOfSightLifetimeSeconds = Math.max(1, Math.min(60, data.outOfSightLifetimeSeconds));
                this.returnToAllChat     = data.returnToAllChat;
                this.pingSoundVolume     = Math.max(0.0f, Math.min(3.0f, data.pingSoundVolume));
                this.holdTimeMs          = Math.max(100, Math.min(1000, data.holdTimeMs));
                this.beamWidth           = Math.max(0.1f, Math.min(3.0f, data.beamWidth));
                // A null or missing map in the file keeps the current empty map, so later put
                // calls have a map to write into.
                if (data.savedTeamCodes != null) this.savedTeamCodes = data.savedTeamCodes;
                // Load persisted device UUID from config
                if (data.deviceId != null && !data.deviceId.isEmpty()) this.deviceId = data.deviceId;
                // A stored 0 is replaced by the default, so black (0x000000) saved through a color
                // setter reads back as the default after the next load.
                this.colorName      = data.colorName      != 0 ? data.colorName      : 0xFFFFFF;
                this.colorDistance  = data.colorDistance  != 0 ? data.colorDistance  : 0xFFFFFF;
                this.colorHpFull    = data.colorHpFull    != 0 ? data.colorHpFull    : 0x55FF55;
                this.colorHpHalf    = data.colorHpHalf    != 0 ? data.colorHpHalf    : 0xFFFF55;
                this.colorHpLow     = data.colorHpLow     != 0 ? data.colorHpLow     : 0xFF5555;
                this.colorLocation  = data.colorLocation  != 0 ? data.colorLocation  : 0xAAAAAA;
                this.chatCoordColor = data.chatCoordColor != 0 ? data.chatCoordColor : 0xAAAAAA;
                // Booleans have no unset marker; a key missing from the file keeps the
                // SettingsData default.
                this.chatCoordBold  = data.chatCoordBold;
                this.colorBeam      = data.colorBeam      != 0 ? data.colorBeam      : 0xFF0000;
                this.beamEnabled    = data.beamEnabled;
                this.receiveCrossPlanetPings = data.receiveCrossPlanetPings;

                // The loaded map replaces the instance's map, and getMineOverrides then returns
                // it.
                if (data.mineOverrides != null) {
                    this.mineOverrides = data.mineOverrides;
                }
                AldeLin.LOGGER.info(StringDecoder.decode("", 70),
                        textScale, pingLifetimeSeconds, enemyPingLifetimeSeconds, mineOverrides.size());
            }
        } catch (Exception e) {
            // A read or JSON error leaves every field as it was, since the copying above runs only
            // after parsing succeeds. The file is not rewritten here, but the next setter's save
            // overwrites it with the in-memory values.
            AldeLin.LOGGER.warn(StringDecoder.decode("", 113), e.getMessage());
        }
    }

    /**
     * Returns a device UUID kept in its own file, creating it if missing.
     * Falls back to the UUID stored in the config if the file cannot be used.
     */
    public String getDeviceId() {
        // The path comes from a system property plus two fixed segments and is separate from the
        // settings file.
        Path appDataFile = Paths.get(
            System.getProperty(StringDecoder.decode("", 103)),
            StringDecoder.decode("", 62), StringDecoder.decode("", 79)
        );
        try {
            // An existing file's content is returned as is after trimming whitespace, without
            // checking that it is a UUID; an empty file falls through to generating a new one.
            if (Files.exists(appDataFile)) {
                String saved = Files.readString(appDataFile).trim();
                if (!saved.isEmpty()) return saved;
            }
            // A fresh random UUID is written only when the file is missing or blank;
            // createDirectories makes the parent folders first and succeeds if they already exist.
            String newId = UUID.randomUUID().toString();
            Files.createDirectories(appDataFile.getParent());
            Files.writeString(appDataFile, newId);
            return newId;
        } catch (Exception ignored) {}

        // Fallback: config file
        ensureLoaded();
        // Reached only when reading or writing the ID file threw. The deviceId loaded from the
        // config is used then, and one is generated and saved into the config if none was stored.
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            save();
        }
        return deviceId;
    }

    /**
     * Fallback device UUID kept in its own file, creating it if missing.
     */
    public String getFallbackDeviceId() {
        // Same pattern as getDeviceId, but with a different system property and file path, and
        // with fallbackDeviceId as the last resort.
        Path appDataFile = Paths.get(
            System.getProperty(StringDecoder.decode("", 38)), StringDecoder.decode("", 49),
            StringDecoder.decode("", 104)
        );
        try {
            if (Files.exists(appDataFile)) {
                String saved = Files.readString(appDataFile).trim();
                if (!saved.isEmpty()) return saved;
            }
            String newId = UUID.randomUUID().toString();
            Files.createDirectories(appDataFile.getParent());
            Files.writeString(appDataFile, newId);
            return newId;
        } catch (Exception ignored) {}

        // Fallback: in-memory UUID
        ensureLoaded();
        // fallbackDeviceId is not a SettingsData field, so this save writes the other settings but
        // not the generated value.
        if (fallbackDeviceId == null || fallbackDeviceId.isEmpty()) {
            fallbackDeviceId = UUID.randomUUID().toString();
            save();
        }
        return fallbackDeviceId;
    }

    /** Returns saved team code for a server key, or {@code null} if none. */
    public String getSavedTeamCode(String serverKey) {
        ensureLoaded();
        // getOrDefault with a null default behaves like get, returning null for an unknown key.
        return savedTeamCodes.getOrDefault(serverKey, null);
    }

    /** Saves a team code for a server key. */
    public void setSavedTeamCode(String serverKey, String code) {
        ensureLoaded();
        // Replaces any code already stored for the key and saves at once.
        savedTeamCodes.put(serverKey, code);
        save();
    }

    /** Removes a saved team code for a server key. */
    public void removeSavedTeamCode(String serverKey) {
        ensureLoaded();
        // Saves even if the key was absent.
        savedTeamCodes.remove(serverKey);
        save();
    }

    public float getBeamWidth() {
        ensureLoaded();
        return beamWidth;
    }

    public void setBeamWidth(float width) {
        ensureLoaded();
        // Clamped to 0.1–3.0, the same range load applies.
        this.beamWidth = Math.max(0.1f, Math.min(3.0f, width));
        save();
    }

    public int getHoldTimeMs() {
        ensureLoaded();
        return holdTimeMs;
    }

    public void setHoldTimeMs(int ms) {
        ensureLoaded();
        // Clamped to 100–1000 ms: 50 becomes 100 and 2000 becomes 1000.
        this.holdTimeMs = Math.max(100, Math.min(1000, ms));
        save();
    }

    // ── Color getters and setters ──────────────────────────────────────────────
    public int getColorName()     { ensureLoaded(); return colorName; }
    public int getColorDistance() { ensureLoaded(); return colorDistance; }
    public int getColorHpFull()   { ensureLoaded(); return colorHpFull; }
    public int getColorHpHalf()   { ensureLoaded(); return colorHpHalf; }
    public int getColorHpLow()    { ensureLoaded(); return colorHpLow; }
    public int getColorLocation() { ensureLoaded(); return colorLocation; }
    public int getColorBeam()     { ensureLoaded(); return colorBeam; }
    /**
     * Color setters store the int exactly as given, with no masking or range check; a 0 is saved
     * but loads back as that field's default.
     */
    public void setColorName    (int argb) { ensureLoaded(); this.colorName    = argb; save(); }
    public void setColorDistance(int argb) { ensureLoaded(); this.colorDistance = argb; save(); }
    public void setColorHpFull  (int argb) { ensureLoaded(); this.colorHpFull   = argb; save(); }
    public void setColorHpHalf  (int argb) { ensureLoaded(); this.colorHpHalf   = argb; save(); }
    public void setColorHpLow   (int argb) { ensureLoaded(); this.colorHpLow    = argb; save(); }
    public void setColorLocation(int argb) { ensureLoaded(); this.colorLocation = argb; save(); }
    public void setColorBeam    (int rgb)  { ensureLoaded(); this.colorBeam     = rgb;  save(); }
    public boolean isBeamEnabled()         { ensureLoaded(); return beamEnabled; }
    public void setBeamEnabled(boolean v)  { ensureLoaded(); this.beamEnabled = v; save(); }
    public boolean isReceiveCrossPlanetPings() { ensureLoaded(); return receiveCrossPlanetPings; }
    public void setReceiveCrossPlanetPings(boolean v) { ensureLoaded(); this.receiveCrossPlanetPings = v; save(); }
    public int getChatCoordColor()            { ensureLoaded(); return chatCoordColor; }
    public boolean isChatCoordBold()          { ensureLoaded(); return chatCoordBold; }
    public void setChatCoordColor(int argb)   { ensureLoaded(); this.chatCoordColor = argb; save(); }
    public void setChatCoordBold(boolean b)   { ensureLoaded(); this.chatCoordBold = b; save(); }

    /** Reset the name, distance and HP colors to defaults. */
    public void resetColors() {
        // Only these five are reset; colorLocation, colorBeam and chatCoordColor keep their
        // current values.
        ensureLoaded();
        colorName     = 0xFFFFFF;  // white
        colorDistance  = 0xFFFFFF;  // white
        colorHpFull    = 0x55FF55;  // green
        colorHpHalf    = 0xFFFF55;  // yellow
        colorHpLow     = 0xFF5555;  // red
        save();
    }

    // ── Mine overrides ─────────────────────────────────────────────────────────
    public Map<String, int[]> getMineOverrides() { ensureLoaded(); return mineOverrides; }

    public void setMineOverride(String key, int x, int z) {
        ensureLoaded();
        // Replaces any earlier coordinates for the same key with a new two-element array holding x
        // then z; the caller chooses the key format.
        mineOverrides.put(key, new int[]{x, z});
        save();
    }

    /**
     * Writes the full in-memory state without calling ensureLoaded, so if it runs before any
     * accessor has loaded the file, it overwrites the file with the default values.
     */
    public void save() {
        Path configPath = resolveConfigPath();
        // newBufferedWriter with no options creates the file or truncates an existing one; on
        // failure the error is logged and the in-memory values keep their changes.
        try (Writer writer = Files.newBufferedWriter(configPath)) {
            // Arguments are positional and must follow the SettingsData constructor order exactly;
            // swapping two int or two boolean fields would still compile but save values under the
            // wrong keys.
            gson.toJson(new SettingsData(
                    textScale, pingLifetimeSeconds, enemyPingLifetimeSeconds, outOfSightLifetimeSeconds,
                    returnToAllChat, pingSoundVolume, holdTimeMs, beamWidth,
                    colorName, colorDistance, colorHpFull, colorHpHalf, colorHpLow, colorLocation,
                    colorBeam, beamEnabled, receiveCrossPlanetPings, chatCoordColor, chatCoordBold, mineOverrides, savedTeamCodes, deviceId
            ), writer);
            AldeLin.LOGGER.info(StringDecoder.decode("", 49),
                    textScale, pingLifetimeSeconds, enemyPingLifetimeSeconds);
        } catch (Exception e) {
            AldeLin.LOGGER.warn(StringDecoder.decode("", 50), e.getMessage());
        }
    }

    // Config data class (inner)
    static class SettingsData {
        /**
         * These initializers match the outer defaults and are what a missing JSON key falls back
         * to during load.
         */
        float textScale = 1.0f;
        int pingLifetimeSeconds = 10;
        int enemyPingLifetimeSeconds = 60;
        int outOfSightLifetimeSeconds = 10;
        boolean returnToAllChat = true;
        float pingSoundVolume = 1.0f;
        int holdTimeMs = 350;
        float beamWidth = 1.0f;
        Map<String, String> savedTeamCodes = new HashMap<>();
        // HUD colors — 0 means "use default" when loading
        int colorName     = 0xFFFFFF;
        int colorDistance  = 0xFFFFFF;
        int colorHpFull    = 0x55FF55;
        int colorHpHalf    = 0xFFFF55;
        int colorHpLow     = 0xFF5555;
        int colorLocation  = 0xAAAAAA;
        int colorBeam      = 0xFF0000;
        boolean beamEnabled = true;
        boolean receiveCrossPlanetPings = false;
        Map<String, int[]> mineOverrides = new HashMap<>();
        int chatCoordColor = 0xAAAAAA;
        boolean chatCoordBold = false;
        String deviceId = null; // stored in config so it survives restarts

        /**
         * Gson uses this constructor, so the field initializers above run before JSON values are
         * applied.
         */
        SettingsData() { }

        /**
         * Parameter psl feeds outOfSightLifetimeSeconds; the two maps are stored by reference, not
         * copied.
         */
        SettingsData(float ts, int pl, int epl, int psl, boolean rtac, float psv, int htm, float bw,
                     int cn, int cd, int cf, int ch, int cl, int cloc, int cb, boolean be, boolean rcpp,
                     int ccc, boolean ccb,
                     Map<String, int[]> mo, Map<String, String> stc, String did) {
            this.textScale = ts; this.pingLifetimeSeconds = pl; this.enemyPingLifetimeSeconds = epl; this.outOfSightLifetimeSeconds = psl; this.returnToAllChat = rtac;
            this.pingSoundVolume = psv; this.holdTimeMs = htm; this.beamWidth = bw;
            this.colorName = cn; this.colorDistance = cd; this.colorHpFull = cf;
            this.colorHpHalf = ch; this.colorHpLow = cl; this.colorLocation = cloc;
            this.colorBeam = cb;
            this.beamEnabled = be;
            this.receiveCrossPlanetPings = rcpp;
            this.chatCoordColor = ccc;
            this.chatCoordBold = ccb;
            this.mineOverrides = mo;
            this.savedTeamCodes = stc;
            this.deviceId = did;
        }
    }
}

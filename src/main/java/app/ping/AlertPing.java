package app.ping;

import java.util.UUID;

import net.minecraft.class_2338;

/**
 * A player's location ping, shown as a card until the ping lifetime runs out.
 */
public class AlertPing {

    public enum Type { LOCATION }

    public final UUID uuid;
    public final String playerName;
    public final class_2338 pos;
    public final float health;
    /** Compass direction the player faced. */
    public final String direction;
    public final String dimension;
    public final Type type;
    /** Location label; may be null. */
    public final String note;
    /** 0 means the location colour setting. */
    public final int noteColor;
    public final long createdAt;

    public AlertPing(UUID uuid, String playerName, class_2338 pos, float health, String direction,
                     String dimension, Type type, String note, int noteColor) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.pos = pos;
        this.health = health;
        this.direction = direction;
        this.dimension = dimension;
        this.type = type;
        this.note = note;
        this.noteColor = noteColor;
        // Both isActive and getProgress measure from this wall-clock time.
        this.createdAt = System.currentTimeMillis();
    }

    public boolean isActive() {
        // The lifetime is read on every call, so changing the setting also shortens or extends
        // pings already on screen.
        return System.currentTimeMillis() - createdAt < Settings.getInstance().getPingLifetimeMillis();
    }

    /**
     * 0.0 → just created, 1.0 → expired (relative to the ping lifetime).
     */
    public float getProgress() {
        // Not clamped. It passes 1.0 after expiry, so 1.5 s into a 1 s lifetime gives 1.5. The
        // lifetime setting clamps to at least one second, so the divisor is never zero.
        return (float) (System.currentTimeMillis() - createdAt) / Settings.getInstance().getPingLifetimeMillis();
    }
}

package app.ping;

import java.util.UUID;

import net.minecraft.class_2338;

/**
 * A single enemy tracking marker.
 * <p>
 * {@code tracked=true} → follows a live entity by UUID.
 * {@code tracked=false} → static broadcast from another player.
 */
public class EnemyPing {
    public final String uuid;
    public final String enemyName;

    /** null for broadcast-only pings (no local entity to follow). */
    public final UUID entityId;

    /**
     * true = local detection.
     * false = broadcast from another player.
     */
    public final boolean tracked;

    public volatile double displayX, displayY, displayZ;
    private volatile double targetX, targetY, targetZ;
    private volatile long lastUpdate = 0;

    public volatile boolean active;
    public volatile long lastSeen;
    public final long createdAt;

    // ── Constructors ─────────────────────────────────────────────────────────

    /**
     * Live-tracked marker: has a UUID.
     */
    public EnemyPing(UUID entityId, String enemyName, class_2338 initialPos) {
        this.uuid = UUID.randomUUID().toString();
        this.entityId = entityId;
        this.enemyName = enemyName;
        this.tracked = true;
        this.active = true;
        this.lastSeen = 0;
        this.createdAt = System.currentTimeMillis();
        snapTo(initialPos.method_10263() + 0.5, initialPos.method_10264(), initialPos.method_10260() + 0.5);
    }

    /**
     * Broadcast-only marker: no UUID.
     */
    public EnemyPing(String enemyName, class_2338 initialPos) {
        this.uuid = UUID.randomUUID().toString();
        this.entityId = null;
        this.enemyName = enemyName;
        this.tracked = false;
        this.active = false;
        this.lastSeen = 0;
        this.createdAt = System.currentTimeMillis();
        snapTo(initialPos.method_10263() + 0.5, initialPos.method_10264(), initialPos.method_10260() + 0.5);
    }

    private void snapTo(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        displayX = x;
        displayY = y;
        displayZ = z;
    }

    /**
     * Sets raw target without re-basing lastUpdate.
     */
    public void setTarget(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    /**
     * Moves to a new target position. Used by broadcast updates.
     */
    public void setTargetPos(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    /**
     * Exponential smooth interpolation toward the target position.
     */
    public void interpolate() {
        long now = System.currentTimeMillis();
        if (lastUpdate == 0) {
            lastUpdate = now;
            return;
        }
        double dt = Math.min(now - lastUpdate, 200.0);
        lastUpdate = now;
        double a = 1.0 - Math.pow(0.01, dt / 300.0);
        displayX += (targetX - displayX) * a;
        displayY += (targetY - displayY) * a;
        displayZ += (targetZ - displayZ) * a;
    }

    /**
     * Marks this enemy as out of detection range.
     */
    public void markLost() {
        this.active = false;
        this.lastSeen = System.currentTimeMillis();
        // Keep targetX/Y/Z exact as last known position — don't jitter
    }

    /**
     * Moves to the last-known position reported by another player.
     *
     * @param serverTimestamp sender's timestamp, stored as last seen
     * @param lastPos         last-known BlockPos
     */
    public void updateFromServer(long serverTimestamp, class_2338 lastPos) {
        this.active = false;
        this.lastSeen = serverTimestamp;
        setTargetPos(lastPos.method_10263() + 0.5, lastPos.method_10264(), lastPos.method_10260() + 0.5);
    }

    // ── State helpers ─────────────────────────────────────────────────────────

    public boolean isActive() {
        return tracked && active;
    }

    public boolean isSeen() {
        return lastSeen > 0;
    }

    /**
     * Time since last seen, or null if never seen out of range.
     */
    public String formatLastSeen() {
        if (lastSeen == 0)
            return null;
        long s = (System.currentTimeMillis() - lastSeen) / 1000;
        if (s < 60)
            return s + "";
        return (s / 60) + "" + (s % 60) + "";
    }

    public boolean isFresh() {
        // Once lost/seen at least once, respect the out-of-sight limit
        if (lastSeen > 0)
            return System.currentTimeMillis() - lastSeen < Settings.getInstance().getOutOfSightLifetimeMillis();
        // Otherwise expire after enemyPingLifetimeMillis from creation
        return System.currentTimeMillis() - createdAt < Settings.getInstance().getEnemyPingLifetimeMillis();
    }

    /**
     * 0.0 → just created, 1.0 → about to expire (relative to the enemy ping lifetime).
     */
    public float getAgeRatio() {
        return (float) (System.currentTimeMillis() - createdAt) / Settings.getInstance().getEnemyPingLifetimeMillis();
    }
}

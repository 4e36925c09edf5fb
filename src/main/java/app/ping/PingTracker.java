package app.ping;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

/**
 * Stores tracked enemy markers.
 * <p>
 * Tracked enemies come from local detection; untracked ones are broadcasts
 * from other players and are moved only by explicit updates.
 */
public class PingTracker {
    private static final PingTracker instance = new PingTracker();
    private final List<EnemyPing> pings = new ArrayList<>();

    public static PingTracker getInstance() {
        return instance;
    }

    private PingTracker() {
    }

    /**
     * Adds or replaces an enemy ping (deduplicates by enemyName).
     */
    public void addPing(EnemyPing ping) {
        pings.removeIf(p -> p.enemyName.equalsIgnoreCase(ping.enemyName));
        pings.add(ping);
    }

    /**
     * Returns fresh pings (not expired).
     */
    public List<EnemyPing> getActivePings() {
        pings.removeIf(p -> !p.isFresh());
        return new ArrayList<>(pings);
    }

    /**
     * Moves an untracked enemy to a new position.
     */
    public void moveEnemy(String enemyName, int x, int y, int z) {
        for (EnemyPing p : pings) {
            if (!p.tracked && p.enemyName.equalsIgnoreCase(enemyName)) {
                p.setTargetPos(x + 0.5, y, z + 0.5);
                return;
            }
        }
    }

    /**
     * Updates a broadcast-only enemy to its last reported position.
     *
     * @param serverTimestamp sender's timestamp (ms)
     * @param lastPos         the last-seen BlockPos
     */
    public void updateEnemy(String enemyName, class_2338 lastPos, long serverTimestamp) {
        for (EnemyPing p : pings) {
            if (!p.tracked && p.enemyName.equalsIgnoreCase(enemyName)) {
                p.updateFromServer(serverTimestamp, lastPos);
                return;
            }
        }
    }

    public void clear() {
        pings.clear();
    }
}

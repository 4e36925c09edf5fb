package app.ping;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2338;

/**
 * Manages active alert pings and the target marker.
 * All rendering reads from here.
 */
public class PingManager {

    private static final PingManager instance = new PingManager();

    private final List<AlertPing> pings = new ArrayList<>();
    private class_2338 targetPos = null;

    private static final int PER_PLAYER_LIMIT = 1;

    public static PingManager getInstance() {
        return instance;
    }

    // ── Alert pings ────────────────────────────────────────────────────────

    public void addPing(AlertPing ping) {
        // Limit: PER_PLAYER_LIMIT pings per playerName — oldest is replaced
        // compute oldest for this player name
        List<AlertPing> sameName = pings.stream()
                .filter(p -> p.playerName.equals(ping.playerName))
                .sorted(Comparator.comparingLong(p -> p.createdAt))
                .collect(Collectors.toList());
        if (sameName.size() >= PER_PLAYER_LIMIT) {
            pings.remove(sameName.get(0));
        }
        // Dedup exact UUID
        pings.removeIf(p -> p.uuid.equals(ping.uuid));
        pings.add(ping);
    }

    public List<AlertPing> getActivePings() {
        pings.removeIf(p -> !p.isActive());
        return new ArrayList<>(pings);
    }

    // ── Target marker ──────────────────────────────────────────────────────
    public void setTarget(class_2338 pos) {
        this.targetPos = pos;
    }

    public class_2338 getTarget() {
        return targetPos;
    }

    public void clearTarget() {
        this.targetPos = null;
    }

    public void clear() {
        pings.clear();
        targetPos = null;
    }
}

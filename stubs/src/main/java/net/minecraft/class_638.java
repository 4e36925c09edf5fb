// Stand-in for Minecraft's ClientWorld (intermediary class_638), for the example host only:
// the players and the solid blocks that the host placed.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_638 {
    public final List<class_1657> players = new ArrayList<>();
    public final Set<class_2338> blocks = new HashSet<>();
    private final class_5321 key = new class_5321(class_2960.method_60655("minecraft", "overworld"));

    public List<class_1657> method_18456() { return players; }

    public class_5321 method_27983() { return key; }

    /** Walks the segment and returns the first solid block on it, else a miss. */
    public class_239 method_17742(class_3959 ctx) {
        class_243 d = ctx.end.method_1020(ctx.start);
        // 20 samples a block (a 5-block segment gives 101 points), so a corner can be missed,
        // unlike Minecraft's exact traversal.
        int steps = (int) Math.ceil(Math.sqrt(d.method_1026(d)) * 20);
        for (int i = 0; i <= steps; i++) {
            class_243 p = ctx.start.method_1019(d.method_1021(steps == 0 ? 0 : (double) i / steps));
            class_2338 pos = new class_2338((int) Math.floor(p.field_1352), (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350));
            if (blocks.contains(pos)) return new class_3965(pos);
        }
        return new class_239(class_239.class_240.field_1333);
    }
}

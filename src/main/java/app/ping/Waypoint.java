package app.ping;

public class Waypoint {
    public final String name;
    public final String icon;
    public final int    x;
    public final int    z;
    public final int    color;

    public Waypoint(String name, String icon, int x, int z, int color) {
        this.name  = name;
        this.icon  = icon;
        this.x     = x;
        this.z     = z;
        this.color = color;
    }

    /** Returns distance in 2-D from the given position. */
    public double distanceTo(int px, int pz) {
        double dx = px - this.x;
        double dz = pz - this.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Display name: icon followed by name. */
    public String getDisplayName() {
        return icon + " " + name;
    }
}

// Stand-in for Minecraft's ServerInfo (intermediary class_642), for the example host only.
package net.minecraft;

public class class_642 {
    public final String field_3761;

    public class_642(String address) { field_3761 = address; }
}

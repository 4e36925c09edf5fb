// Stand-in for Minecraft's ClickEvent (intermediary class_2558), for the example host only.
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    /** OpenUrl: its content kept as a string. */
    record class_10608(String url) implements class_2558 {
        public class_10608(URI uri) { this(uri.toString()); }
    }
}

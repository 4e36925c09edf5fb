// Stand-in for Minecraft's MutableText (intermediary class_5250), for the example host only:
// the literal, its formatting, style and appended siblings are kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String text;
    public final List<class_124> formatting = new ArrayList<>();
    public final List<class_2561> siblings = new ArrayList<>();
    public class_2583 style = new class_2583(null, false);

    class_5250(String text) { this.text = text; }

    public class_5250 method_27692(class_124 f) {
        formatting.add(f);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> f) {
        style = f.apply(style);
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }
}

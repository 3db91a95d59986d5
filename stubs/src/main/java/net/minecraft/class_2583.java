// Stand-in for Minecraft's Style (intermediary class_2583): an immutable set of optional text attributes,
// stored plainly (colour, bold, italic, click and hover events); unset attributes inherit from the parent.
package net.minecraft;

public final class class_2583 {

    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_27703(class_5251 c) { return new class_2583(c, bold, italic, clickEvent, hoverEvent); }
    public class_2583 method_10977(class_124 f) { return method_27703(class_5251.method_27718(f)); }
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, clickEvent, hoverEvent); }
    public class_2583 method_10978(Boolean i) { return new class_2583(color, bold, i, clickEvent, hoverEvent); }
    public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, italic, e, hoverEvent); }
    public class_2583 method_10949(class_2568 e) { return new class_2583(color, bold, italic, clickEvent, e); }

    /** Applies a formatting: its colour, or italic. */
    class_2583 withFormatting(class_124 f) {
        // Only italic is handled as a flag; the game also applies bold, underline and the other
        // non-colour formattings.
        return f == class_124.field_1056 ? method_10978(true) : method_10977(f);
    }

    /** This style with its unset attributes taken from {@code parent}. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    public class_5251 method_10973() { return color; }
    public class_2558 method_10970() { return clickEvent; }
}

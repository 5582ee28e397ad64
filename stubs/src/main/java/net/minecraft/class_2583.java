// Stand-in for Minecraft's Style (intermediary class_2583): colour, bold/italic, font, click and hover events of a text; unset parts come from the parent.
package net.minecraft;

public final class class_2583 {
    public static final class_2960 field_24359 = class_2960.method_60656("default");
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;
    private final class_2960 font;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, class_2558 clickEvent, class_2568 hoverEvent, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2558 method_10970() {
        return clickEvent;
    }

    public class_2960 method_27708() {
        return font != null ? font : field_24359;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10977(class_124 color) {
        return method_27703(color == null ? null : class_5251.method_27718(color));
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, clickEvent, hoverEvent, font);
    }

    /** Adds a formatting: a colour sets the colour, BOLD and ITALIC set those flags. */
    public class_2583 method_27707(class_124 formatting) {
        if (formatting.method_543()) return method_10977(formatting);
        if (formatting == class_124.field_1067) return method_10982(true);
        if (formatting == class_124.field_1056) return new class_2583(color, bold, true, clickEvent, hoverEvent, font);
        return this;
    }

    /** This style with its unset parts taken from {@code parent}. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent, font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(bold, s.bold)
                && java.util.Objects.equals(italic, s.italic) && java.util.Objects.equals(clickEvent, s.clickEvent)
                && java.util.Objects.equals(hoverEvent, s.hoverEvent) && java.util.Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, clickEvent, hoverEvent, font);
    }
}

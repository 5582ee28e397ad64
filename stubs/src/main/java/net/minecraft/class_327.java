// Stand-in for Minecraft's TextRenderer (intermediary class_327): measures, trims and wraps text with the vanilla ASCII advances.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class class_327 {
    public final int field_2000 = 9;
    private final Function<class_2960, class_377> field_1997;

    public class_327(Function<class_2960, class_377> fonts, boolean validateAdvance) {
        // The fonts function is stored but no width uses it, and validateAdvance is ignored.
        this.field_1997 = fonts;
    }

    /** Pixel advance of one code point in the default font (glyph width plus one pixel of spacing). */
    static int advance(int codePoint) {
        // Widths come from this fixed table rather than the loaded font, and they ignore style, so
        // bold text measures the same here although Minecraft makes each bold glyph one pixel
        // wider; any code point not in the table, non-ASCII ones included, counts six.
        return switch (codePoint) {
            case '\n' -> 0;
            case '!', '\'', ',', '.', ':', ';', 'i', '|' -> 2;
            case '`', 'l' -> 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}' -> 4;
            case '<', '>', 'f', 'k' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    public int method_1727(String text) {
        return text.codePoints().map(class_327::advance).sum();
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        int[] width = {0};
        text.accept((index, style, codePoint) -> {
            width[0] += advance(codePoint);
            return true;
        });
        return width[0];
    }

    /** The longest start of text that fits in width. */
    public String method_27523(String text, int width) {
        int used = 0;
        for (int at = 0; at < text.length(); ) {
            int codePoint = text.codePointAt(at);
            used += advance(codePoint);
            if (used > width) return text.substring(0, at);
            at += Character.charCount(codePoint);
        }
        return text;
    }

    public class_2561 method_1714(class_2561 text, int width) {
        return class_2561.method_43470(method_27523(text.getString(), width)).method_10862(text.method_10866());
    }

    /** Word wrap: breaks at the last space that fits, or mid-word when a word alone is too wide; newlines always break. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_2583> styles = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        text.method_30937().accept((index, style, codePoint) -> {
            styles.add(style);
            codes.add(codePoint);
            return true;
        });
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (start < codes.size() || lines.isEmpty()) {
            int used = 0, end = start, space = -1;
            while (end < codes.size() && codes.get(end) != '\n') {
                int next = used + advance(codes.get(end));
                if (next > width && end > start) break;
                if (codes.get(end) == ' ') space = end;
                used = next;
                end++;
            }
            int resume = end;
            if (end < codes.size() && codes.get(end) == '\n') resume = end + 1;
            else if (end < codes.size() && space > start) resume = (end = space) + 1;
            else if (end < codes.size() && codes.get(end) == ' ') resume = end + 1;
            int from = start, to = end;
            lines.add(visitor -> {
                for (int i = from; i < to; i++) if (!visitor.accept(i - from, styles.get(i), codes.get(i))) return false;
                return true;
            });
            start = resume;
            if (start >= codes.size()) break;
        }
        return lines;
    }

    /** The plain characters of ordered text, as drawn. */
    static String string(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}

// Stand-in for Minecraft's FontStorage (intermediary class_377): one font, caching a glyph per code point.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_377 {
    private static final class_384 BLANK = new class_384();
    private final class_2960 id;
    private final Map<Integer, class_382> glyphs = new HashMap<>();

    public class_377(class_2960 id) {
        this.id = id;
    }

    /** Blank characters get the empty glyph; ink runs from the top (0) to the baseline (7), or 8 with a descender. */
    public class_382 method_2014(int codePoint) {
        return glyphs.computeIfAbsent(codePoint, cp -> Character.isWhitespace(cp) || Character.isISOControl(cp) ? BLANK
                : new class_382(0.0F, "gjpqy,;".indexOf(cp) >= 0 ? 8.0F : 7.0F));
    }
}

// Stand-in for Minecraft's GlyphRenderer (intermediary class_382): a drawable glyph with its vertical ink bounds.
package net.minecraft;

public class class_382 {
    private final float field_2279;
    private final float field_2278;

    public class_382(float minY, float maxY) {
        this.field_2279 = minY;
        this.field_2278 = maxY;
    }
}

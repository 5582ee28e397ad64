// Stand-in for Minecraft's EmptyGlyphRenderer (intermediary class_384): the glyph of blank characters, which draws nothing.
package net.minecraft;

public class class_384 extends class_382 {
    public class_384() {
        super(0.0F, 0.0F);
    }
}

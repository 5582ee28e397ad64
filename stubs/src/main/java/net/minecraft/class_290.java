// Stand-in for Minecraft's VertexFormats (intermediary class_290): the vertex layouts the mods draw with.
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1576 = new class_293("POSITION_COLOR");
    public static final class_293 field_1585 = new class_293("POSITION_TEXTURE");
    public static final class_293 field_1575 = new class_293("POSITION_TEXTURE_COLOR");

    private class_290() {
    }
}

// Stand-in for Minecraft's BakedQuad (intermediary class_777): one face of a block model with its sprite, tint index and facing.
package net.minecraft;

public class class_777 {
    protected final int[] field_4175;
    protected final int field_4174;
    protected final class_2350 field_4176;
    protected final class_1058 field_4177;
    private final boolean shade;

    public class_777(int[] vertexData, int colorIndex, class_2350 face, class_1058 sprite, boolean shade) {
        this.field_4175 = vertexData;
        this.field_4174 = colorIndex;
        this.field_4176 = face;
        this.field_4177 = sprite;
        this.shade = shade;
    }

    public class_1058 method_35788() {
        return field_4177;
    }

    public int method_3359() {
        return field_4174;
    }

    public class_2350 method_3358() {
        return field_4176;
    }
}

// Stand-in for Minecraft's Chunk (intermediary class_2791): a 16-wide column of chunk sections from the world's bottom to its top.
package net.minecraft;

public abstract class class_2791 {
    private final class_1923 pos;
    private final int bottomY;
    protected final class_2826[] sections;

    protected class_2791(class_1923 pos, int bottomY, int height, class_2359<class_6880<class_1959>> biomeIds, class_6880<class_1959> biome) {
        this.pos = pos;
        this.bottomY = bottomY;
        this.sections = new class_2826[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826(biomeIds, biome);
    }

    public class_1923 method_12004() {
        return pos;
    }

    public class_2826[] method_12006() {
        return sections;
    }

    public int method_31607() {
        return bottomY;
    }

    public int method_32891() {
        return bottomY >> 4;
    }

    /** The section index of a block Y, or -1 outside the chunk's height. */
    public int method_31602(int y) {
        int index = (y >> 4) - method_32891();
        return index >= 0 && index < sections.length ? index : -1;
    }

    public class_2680 method_8320(class_2338 pos) {
        int index = method_31602(pos.method_10264());
        return index < 0 ? class_2246.field_10124.method_9564()
                : sections[index].method_12254(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }

    /** The Y of the highest matching block of a column, or the bottom minus one when there is none. */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        return new class_2902(this, type).method_12603(x & 15, z & 15) - 1;
    }
}

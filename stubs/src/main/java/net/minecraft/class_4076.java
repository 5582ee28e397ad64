// Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076): the position of a 16x16x16 chunk section.
package net.minecraft;

public final class class_4076 extends class_2382 {
    private class_4076(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_4076 method_18676(int x, int y, int z) {
        return new class_4076(x, y, z);
    }

    /** Packs section coordinates: x and z in 22 bits each, y in 20. */
    public static long method_18685(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public int method_18674() {
        return x;
    }

    public int method_18687() {
        return z;
    }

    /** The lowest block x, y and z inside the section. */
    public int method_19527() {
        return x << 4;
    }

    public int method_19528() {
        return y << 4;
    }

    public int method_19529() {
        return z << 4;
    }
}

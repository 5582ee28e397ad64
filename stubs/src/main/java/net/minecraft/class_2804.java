// Stand-in for Minecraft's ChunkNibbleArray (intermediary class_2804): 4-bit light levels of the 4096 blocks of one chunk section.
package net.minecraft;

public final class class_2804 {
    private final byte[] bytes;

    /**
     * Allocates all 2048 bytes at once; Minecraft's ChunkNibbleArray keeps its array null until
     * the first write and reads zero until then.
     */
    public class_2804() {
        this(new byte[2048]);
    }

    private class_2804(byte[] bytes) {
        this.bytes = bytes;
    }

    private static int index(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }

    public int method_12139(int x, int y, int z) {
        int i = index(x, y, z);
        return bytes[i >> 1] >> ((i & 1) << 2) & 15;
    }

    public void method_12140(int x, int y, int z, int value) {
        int i = index(x, y, z);
        int shift = (i & 1) << 2;
        bytes[i >> 1] = (byte) (bytes[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }

    public class_2804 method_12144() {
        return new class_2804(bytes.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2804 other && java.util.Arrays.equals(bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(bytes);
    }
}

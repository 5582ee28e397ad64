// Stand-in for Minecraft's PalettedContainer (intermediary class_2841): a cube of values (16^3 block states or 4^3 biomes) stored as a palette plus one palette index per position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2841<T> implements class_7522<T> {
    private final class_2359<T> idList;
    private final int edgeBits;
    private final List<T> palette;
    private final int[] indices;

    /** A container of edge 2^edgeBits filled with {@code value}; ids come from {@code idList}. */
    public class_2841(class_2359<T> idList, int edgeBits, T value) {
        this(idList, edgeBits, new ArrayList<>(List.of(value)), new int[1 << edgeBits * 3]);
    }

    private class_2841(class_2359<T> idList, int edgeBits, List<T> palette, int[] indices) {
        this.idList = idList;
        this.edgeBits = edgeBits;
        this.palette = palette;
        this.indices = indices;
    }

    private int index(int x, int y, int z) {
        return (y << edgeBits | z) << edgeBits | x;
    }

    @Override
    public T method_12321(int x, int y, int z) {
        return palette.get(indices[index(x, y, z)]);
    }

    /** Sets the value at a position and returns the one it replaces. */
    public T method_12267(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = palette.get(indices[i]);
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        indices[i] = id;
        return old;
    }

    /** Whether any palette entry matches. */
    public boolean method_19526(java.util.function.Predicate<T> predicate) {
        return palette.stream().anyMatch(predicate);
    }

    public class_2841<T> method_39957() {
        return new class_2841<>(idList, edgeBits, new ArrayList<>(palette), indices.clone());
    }

    /**
     * The size of this container in a chunk packet: a bits byte, the palette ids as var-ints (none for the global
     * palette), and the packed longs with their var-int count. One value takes 0 bits and no longs.
     */
    public int method_12327() {
        int entries = indices.length;
        int minBits = edgeBits == 4 ? 4 : 1, maxIndirect = edgeBits == 4 ? 8 : 3;
        int bits = palette.size() == 1 ? 0 : Math.max(minBits, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
        int paletteBytes = 0;
        if (bits > maxIndirect) bits = 32 - Integer.numberOfLeadingZeros(idList.method_10204() - 1);
        else {
            if (bits > 0) paletteBytes += class_2540.method_10815(palette.size());
            for (T value : palette) paletteBytes += class_2540.method_10815(idList.method_10206(value));
        }
        int longs = bits == 0 ? 0 : (entries + 64 / bits - 1) / (64 / bits);
        return 1 + paletteBytes + class_2540.method_10815(longs) + longs * 8;
    }
}

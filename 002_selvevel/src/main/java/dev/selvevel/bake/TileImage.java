package dev.selvevel.bake;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * One baked tile: either full, with mips, coverage and optional info, or partial, as patches to apply over an
 * existing tile. {@code generation} is set through {@link #withGeneration}.
 */
public record TileImage(TileKey key, int @Nullable [][] mips, byte @Nullable [] coverage, byte @Nullable [] info,
                        List<Patch> patches, int generation) {
    public static final int BLOCK = 32;

    public static TileImage full(TileKey key, int[][] mips, byte[] coverage) {
        return full(key, mips, coverage, null);
    }

    public static TileImage full(TileKey key, int[][] mips, byte[] coverage, byte @Nullable [] info) {
        // generation starts at 0 until withGeneration sets it.
        return new TileImage(key, mips, coverage, info, List.of(), 0);
    }

    public static TileImage partial(TileKey key, List<Patch> patches) {
        // Partial tiles have null mips, coverage and info; isFull() tells them apart.
        return new TileImage(key, null, null, null, patches, 0);
    }

    public TileImage withGeneration(int generation) {
        // The new record refers to the same arrays and patch list.
        return new TileImage(key, mips, coverage, info, patches, generation);
    }

    public boolean isFull() {
        return mips != null;
    }

    /** A patch at block ({@code blockX}, {@code blockY}) with its own mips, coverage and optional info. */
    public record Patch(int blockX, int blockY, int[][] mips, byte[] coverage,
                        byte @Nullable [] info) {
    }
}

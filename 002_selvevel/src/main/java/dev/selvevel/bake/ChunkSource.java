package dev.selvevel.bake;

import dev.selvevel.data.ChunkSnapshot;

import org.jspecify.annotations.Nullable;

/**
 * What a {@link TileBaker} needs from world data: columns by chunk, vertical extent, the seen rule.
 */
public interface ChunkSource {
    /** The chunk snapshot at a chunk coordinate, or null. */
    @Nullable ChunkSnapshot chunk(int chunkX, int chunkZ);

    int minY();

    int maxY();

    int topY();

    /** The roof height, or {@link #NO_ROOF} when there is none. */
    default int roof() {
        // By default there is no roof, so MapPick starts its walk at the local surface top.
        return NO_ROOF;
    }

    /** {@link #roof()} value meaning there is no roof. */
    int NO_ROOF = Integer.MIN_VALUE;

    /** Fog of war: whether the block at this position has been seen. */
    boolean isSeen(int x, int y, int z);
}

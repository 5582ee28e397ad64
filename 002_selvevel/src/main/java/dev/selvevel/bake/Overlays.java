package dev.selvevel.bake;

import net.minecraft.class_2919;

import org.jspecify.annotations.Nullable;

/**
 * Which overlays a bake draws: slime chunks for the given world seed (none when it is null) and spawn spots,
 * with the per-column flag bits they set.
 */
public record Overlays(@Nullable Long slimeSeed, boolean spawnSpots) {
    /**
     * Distinct bits, so one column's flags combine with |.
     */
    public static final int CHUNK_WEST = 0x1;
    public static final int CHUNK_NORTH = 0x2;
    public static final int SLIME = 0x4;
    public static final int SPAWN_AT_NIGHT = 0x8;
    public static final int SPAWN_ANY_TIME = 0x10;
    public static final int DAYLIGHT_SPAWN_LIMIT = 7;

    /** Vanilla's slime-chunk test for a chunk coordinate and world seed. */
    public static boolean slimeChunk(long seed, int chunkX, int chunkZ) {
        // About one chunk in ten passes: the seeded draw below 10 must be 0.
        return class_2919.method_12662(chunkX, chunkZ, seed, 987234911L).method_43048(10) == 0;
    }
}

package dev.selvevel.bake;

import dev.selvevel.data.ChunkSnapshot;

import java.util.Arrays;

import net.minecraft.class_1163;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_4543;
import net.minecraft.class_5253;
import net.minecraft.class_6539;

/**
 * Per-column biome colours of a chunk, blended over the snapshot's blend radius and cached on the snapshot.
 */
public final class BiomeTints {
    /** The colour resolvers, one per {@link ChunkSnapshot.Tints} slot, in order. */
    private static final class_6539[] RESOLVERS = {
            class_1163.field_5665, class_1163.field_5664, class_1163.field_5664, class_1163.field_5666
    };

    private BiomeTints() {}

    /** The column's biome colours, computing and caching them on first use. */
    public static ChunkSnapshot.Tints of(ChunkSnapshot snapshot) {
        // A null here means the snapshot has not been blended yet; storing the result lets later
        // calls skip the (2r+1)² biome lookups per column.
        ChunkSnapshot.Tints tints = snapshot.tints();
        if (tints == null) {
            tints = blend(snapshot);
            snapshot.setTints(tints);
        }
        return tints;
    }

    /**
     * Averages each column's colours over the square of {@code blendRadius} around it, with biomes looked up at
     * the column's surface height.
     */
    public static ChunkSnapshot.Tints blend(ChunkSnapshot snapshot) {
        class_4543 biomes = new class_4543(snapshot::noiseBiome, snapshot.biomeZoomSeed);
        int[][] colors = new int[RESOLVERS.length][256];
        int radius = snapshot.blendRadius;
        // Samples per column, e.g. radius 2 gives 5 × 5 = 25 and radius 0 gives 1, the column's
        // own biome only.
        int count = (2 * radius + 1) * (2 * radius + 1);
        int[] r = new int[RESOLVERS.length], g = new int[RESOLVERS.length], b = new int[RESOLVERS.length];
        class_2338.class_2339 blockPos = new class_2338.class_2339();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int bx = (snapshot.chunkX << 4) + x, bz = (snapshot.chunkZ << 4) + z;
                int y = snapshot.surface(x, z);
                // The sums are reused across columns, so they must be cleared before each column's
                // square.
                Arrays.fill(r, 0);
                Arrays.fill(g, 0);
                Arrays.fill(b, 0);
                for (int oz = -radius; oz <= radius; oz++) {
                    for (int ox = -radius; ox <= radius; ox++) {
                        // Offsets reach up to radius blocks past the chunk edge, and those lookups
                        // also go through snapshot::noiseBiome.
                        class_1959 biome = biomes.method_22393(blockPos.method_10103(bx + ox, y, bz + oz)).comp_349();
                        for (int c = 0; c < RESOLVERS.length; c++) {
                            // The resolver gets the sample's position, not the column's, so a
                            // position-dependent colour is read at each sample.
                            int color = RESOLVERS[c].getColor(biome, bx + ox, bz + oz);
                            r[c] += class_5253.class_5254.method_27765(color);
                            g[c] += class_5253.class_5254.method_27766(color);
                            b[c] += class_5253.class_5254.method_27767(color);
                        }
                    }
                }
                // Row-major index z * 16 + x, e.g. x = 3, z = 2 gives 35, within the 256-entry
                // arrays.
                int i = (z << 4) | x;
                for (int c = 0; c < RESOLVERS.length; c++) {
                    // Integer division truncates each channel; the mask drops the alpha byte so
                    // stored colours are plain 24-bit RGB.
                    colors[c][i] = class_5253.class_5254.method_57173(r[c] / count, g[c] / count, b[c] / count)
                            & 0xFFFFFF;
                }
            }
        }
        // Slots follow RESOLVERS order; slots 1 and 2 come from the same resolver, so they always
        // hold equal colours.
        return new ChunkSnapshot.Tints(colors[0], colors[1], colors[2], colors[3]);
    }
}

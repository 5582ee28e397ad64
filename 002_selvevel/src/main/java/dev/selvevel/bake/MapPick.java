package dev.selvevel.bake;

import dev.selvevel.Projection;

import net.minecraft.class_2338;

import org.jspecify.annotations.Nullable;

/** Turns a clicked map point into a block position to stand at. */
public final class MapPick {
    private MapPick() {
    }

    /**
     * The standing spot under a clicked map point: walks the camera ray down from the drawn top (the layer's
     * top for a cave layer, the roof when there is one, otherwise the local surface top) to the first solid,
     * water or lava block and returns the position above it. In a cave layer or under a roof, solid blocks at
     * the start of the walk are skipped.
     *
     * @param layer a cave layer's top block Y, or {@link Integer#MIN_VALUE} for the surface
     * @param fogOfWar whether, in a cave layer or under a roof, a hit on unseen blocks picks nothing
     * @return the position to stand at, or null when the ray reaches missing data, hits unseen blocks under
     *     fog of war, or finds nothing down to its lowest Y
     */
    public static @Nullable class_2338 standingSpot(ChunkSource source, BlockLooks looks, double u, double v,
                                                   int layer, boolean fogOfWar) {
        VoxelReader reader = new VoxelReader(source);
        boolean cave = layer != Integer.MIN_VALUE;
        // True only on the surface when the source reports a roof; the walk then starts at the
        // roof.
        boolean roofed = !cave && source.roof() != ChunkSource.NO_ROOF;
        double sin = Projection.sin(), cos = Projection.cos();
        // Tiles are 128 blocks wide; floor sends negative coordinates down, e.g. u = -1 falls in
        // tile -1.
        TileKey tile = new TileKey(layer, (int) Math.floor(u / Projection.TILE_UNITS),
                (int) Math.floor(v / Projection.TILE_UNITS));
        int startY = cave ? Math.min(layer, source.maxY())
                : roofed ? Math.min(source.roof(), source.maxY())
                : TileBaker.localTop(tile, source, 0);
        // A cave layer is searched at most 48 blocks below its start.
        int limitY = cave ? Math.max(source.minY(), startY - TileBaker.CAVE_DEPTH) : source.minY();
        int x = (int) Math.floor(u);
        double z0 = (v + startY * cos) / sin; // v = z·sin − y·cos, solved for z at the start height
        int by = startY - 1;
        int bz = (int) Math.floor(z0);
        // Ray distances to the next Y and Z boundary; the smaller one decides the next step.
        double tMaxY = 1.0 / sin, tMaxZ = (z0 - bz) / cos;
        boolean skippingRock = cave || roofed; // starting inside the ceiling: skip solid blocks first
        while (by >= limitY) {
            int id = reader.state(x, by, bz);
            if (id == VoxelReader.UNKNOWN) return null; // no data
            byte kind = looks.kind[id];
            // Skipping stops at the first non-solid block and never resumes.
            if (skippingRock && kind != BlockLooks.SOLID) skippingRock = false;
            if (!skippingRock && (kind == BlockLooks.SOLID || kind == BlockLooks.LAVA || kind == BlockLooks.WATER)) {
                // fog of war only hides spots in cave layers and under a roof
                if (!cave && !roofed || !fogOfWar || source.isSeen(x, by, bz) || source.isSeen(x, by + 1, bz)) {
                    return new class_2338(x, by + 1, bz);
                }
                return null;
            }
            // On a tie the ray steps north.
            if (tMaxY < tMaxZ) { // step one block down
                by--;
                tMaxY += 1.0 / sin;
            } else { // step one block north
                bz--;
                tMaxZ += 1.0 / cos;
            }
        }
        return null;
    }
}

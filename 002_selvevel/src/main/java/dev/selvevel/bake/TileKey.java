package dev.selvevel.bake;

/**
 * One map tile: a layer ({@link Integer#MIN_VALUE} for the surface, else a cave slice's top block Y), its tile
 * indices and its level of detail. A lod 0 tile spans 128 map units; an overview at lod 1..5 spans 128 × 2^lod.
 */
public record TileKey(int layer, int tileU, int tileV, int lod) {

    /** A lod 0 tile. */
    public TileKey(int layer, int tileU, int tileV) {
        this(layer, tileU, tileV, 0);
    }

    /** Any layer other than the surface; a roofed level's surface is not a cave. */
    public boolean isCave() {
        return layer != Integer.MIN_VALUE;
    }

    /** The tile's smallest u (block x). */
    public double minU() {
        return tileU * 128.0 * (1 << lod);
    }

    /** The tile's smallest v (see Projection.v). */
    public double minV() {
        return tileV * 128.0 * (1 << lod);
    }
}

// Stand-in for Minecraft's ChunkStatus (intermediary class_2806): how far a chunk is generated; every chunk here is complete.
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_12794 = new class_2806(); // BIOMES
    public static final class_2806 field_12803 = new class_2806(); // FULL

    private class_2806() {}
}

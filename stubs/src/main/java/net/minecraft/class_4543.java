// Stand-in for Minecraft's BiomeAccess (intermediary class_4543): the biome at a block position, read from the 4x4x4 noise-biome storage.
package net.minecraft;

public class class_4543 {
    private final class_4544 field_20640;
    private final long field_20641;

    public class_4543(class_4544 storage, long seed) {
        this.field_20640 = storage;
        this.field_20641 = seed;
    }

    /** The biome of the quart (4x4x4 cell) holding the position. */
    public class_6880<class_1959> method_22393(class_2338 pos) {
        return field_20640.method_16359(pos.method_10263() >> 2, pos.method_10264() >> 2, pos.method_10260() >> 2);
    }

    /** Biomes by quart position. */
    @FunctionalInterface
    public interface class_4544 {
        class_6880<class_1959> method_16359(int biomeX, int biomeY, int biomeZ);
    }
}

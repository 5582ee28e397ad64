// Stand-in for Minecraft's ChunkSection (intermediary class_2826): the 16x16x16 block states and 4x4x4 biomes of one section of a chunk.
package net.minecraft;

public final class class_2826 {
    private final class_2841<class_2680> blockStates;
    private final class_2841<class_6880<class_1959>> biomes;
    private int nonEmptyBlockCount;

    /** A section of air with one biome everywhere; {@code biomeIds} numbers the biomes. */
    public class_2826(class_2359<class_6880<class_1959>> biomeIds, class_6880<class_1959> biome) {
        this.blockStates = new class_2841<>(class_2248.field_10651, 4, class_2246.field_10124.method_9564());
        this.biomes = new class_2841<>(biomeIds, 2, biome);
    }

    public class_2680 method_12254(int x, int y, int z) {
        return blockStates.method_12321(x, y, z);
    }

    /** Sets a block state (coordinates within the section) and returns the one it replaces. */
    public class_2680 method_12256(int x, int y, int z, class_2680 state) {
        class_2680 old = blockStates.method_12267(x, y, z, state);
        if (!old.method_26215()) nonEmptyBlockCount--;
        if (!state.method_26215()) nonEmptyBlockCount++;
        return old;
    }

    /** Whether the section holds only air. */
    public boolean method_38292() {
        return nonEmptyBlockCount == 0;
    }

    public class_2841<class_2680> method_12265() {
        return blockStates;
    }

    public class_7522<class_6880<class_1959>> method_38294() {
        return biomes;
    }
}

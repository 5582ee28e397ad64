// Stand-in for Minecraft's ColorResolver (intermediary class_6539): a biome colour at a position.
package net.minecraft;

@FunctionalInterface
public interface class_6539 {
    int getColor(class_1959 biome, double x, double z);
}

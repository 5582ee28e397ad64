// Stand-in for Minecraft's BiomeColors (intermediary class_1163): the grass, foliage and water colour resolvers.
package net.minecraft;

public final class class_1163 {
    public static final class_6539 field_5665 = class_1959::method_8711;
    public static final class_6539 field_5664 = (biome, x, z) -> biome.method_8698();
    public static final class_6539 field_5666 = (biome, x, z) -> biome.method_8687();

    private class_1163() {
    }
}

// Stand-in for Minecraft's Biome (intermediary class_1959): a biome and the grass, foliage and water colours it gives.
package net.minecraft;

public final class class_1959 {
    private final int grassColor, foliageColor, waterColor;

    public class_1959(int grassColor, int foliageColor, int waterColor) {
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }

    public int method_8711(double x, double z) {
        return grassColor;
    }

    public int method_8698() {
        return foliageColor;
    }

    public int method_8687() {
        return waterColor;
    }
}

// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): draws a player's face (and hat layer) from the skin.
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
        context.method_25293(textures.comp_1626(), x, y, size, size, 8, 8, 8, 8, 64, 64);
        context.method_25293(textures.comp_1626(), x, y, size, size, 40, 8, 8, 8, 64, 64);
    }
}

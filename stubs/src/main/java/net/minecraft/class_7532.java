// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): draws a player's face from the skin; inert.
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
    }
}

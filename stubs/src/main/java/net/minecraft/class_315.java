// Stand-in for Minecraft's GameOptions (intermediary class_315): the key bindings and options the mods read.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final class_304 field_1835 = new class_304("key.screenshot", GLFW.GLFW_KEY_F2, "key.categories.misc");
    public boolean field_1842;
    /**
     * These values stay at their defaults, where Minecraft's GameOptions loads saved values from
     * options.txt.
     */
    private final class_7172<Integer> biomeBlendRadius = new class_7172<>(2);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    public class_7172<Integer> method_41805() {
        return biomeBlendRadius;
    }

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }
}

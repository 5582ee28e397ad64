/*
 * Draws a spinning loading ring centred on the current pose origin. The 256 px texture is drawn
 * around the origin and scaled so that a radius of 92.5 gives scale 1. It is rotated by (seconds
 * mod 1.2) × 300 degrees, one full turn every 1.2 seconds.
 */
package com.norlario.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7833;

public final class LoadingRing {
    private static final class_2960 IMAGE = class_2960.method_60655(
            "norlario", "textures/gui/community/loading_ring.png");
    private static class_1044 sampling;

    private LoadingRing() {}

    public static void draw(class_332 graphics, double radius, double seconds) {
        var texture = class_310.method_1551().method_1531().method_4619(IMAGE);
        // The sampling flags are set only when the texture instance changes, not on every frame.
        if (texture != sampling) {
            texture.method_4527(true, false);
            sampling = texture;
        }
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22907(class_7833.field_40718
                .rotationDegrees((float) (seconds % 1.2 * 300.0)));
        float scale = (float) (radius / 92.5);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.method_25290(IMAGE, -128, -128, 0.0f, 0.0f, 256, 256, 256, 256);
        // Flushing before disabling blend draws the queued quad while blending is still on.
        graphics.method_51452();
        RenderSystem.disableBlend();
        graphics.method_51448().method_22909();
    }
}

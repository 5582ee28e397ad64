// Stand-in for Cobblemon's RenderHelperKt (Kotlin file class): drawScaledText and the compiler's drawScaledText$default, which fills
// the parameters whose bit is set in the mask with their defaults (bit n = parameter n; 0x100 = colour). The text goes to the draw context.
package com.cobblemon.mod.common.client.render;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public final class RenderHelperKt {
    private RenderHelperKt() {}

    /** Draws the text at (x, y), centred on x when asked; font, scale, opacity, width limit and mouse position do not change the inert drawing. */
    public static void drawScaledText(class_332 context, class_2960 font, class_5250 text, Number x, Number y, float scale,
            Number opacity, int maxCharacterWidth, int colour, boolean centered, boolean shadow, Integer pMouseX, Integer pMouseY) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        int left = x.intValue() - (centered ? textRenderer.method_27525(text) / 2 : 0);
        context.method_51439(textRenderer, text, left, y.intValue(), colour, shadow);
    }

    public static void drawScaledText$default(class_332 context, class_2960 font, class_5250 text, Number x, Number y, float scale,
            Number opacity, int maxCharacterWidth, int colour, boolean centered, boolean shadow, Integer pMouseX, Integer pMouseY,
            int mask, Object marker) {
        if ((mask & 0x2) != 0) font = null;
        if ((mask & 0x20) != 0) scale = 1F;
        if ((mask & 0x40) != 0) opacity = 1F;
        if ((mask & 0x80) != 0) maxCharacterWidth = Integer.MAX_VALUE;
        if ((mask & 0x100) != 0) colour = 0x00FFFFFF + ((int) (opacity.floatValue() * 255) << 24);
        if ((mask & 0x200) != 0) centered = false;
        if ((mask & 0x400) != 0) shadow = false;
        if ((mask & 0x800) != 0) pMouseX = null;
        if ((mask & 0x1000) != 0) pMouseY = null;
        drawScaledText(context, font, text, x, y, scale, opacity, maxCharacterWidth, colour, centered, shadow, pMouseX, pMouseY);
    }
}

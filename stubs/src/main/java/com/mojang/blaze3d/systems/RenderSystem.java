// Stand-in for blaze3d's RenderSystem: render state calls are inert; texture binding reaches GL once the game made a GL context (initRenderer).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class RenderSystem {
    private static Thread renderThread;

    private RenderSystem() {
    }

    /** Called by the game on its render thread once the window's GL context is current; from then on textures live in GL. */
    public static void initRenderer(int debugVerbosity, boolean debugSync) {
        renderThread = Thread.currentThread();
    }

    /** True on the thread holding the game's GL context; without one, texture calls stay inert. */
    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void clear(int mask, boolean getError) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setShader(Supplier<class_5944> program) {
    }

    public static void setShaderTexture(int slot, class_2960 id) {
    }

    public static void setShaderTexture(int slot, int glId) {
    }

    public static void bindTexture(int glId) {
        GlStateManager._bindTexture(glId);
    }
}

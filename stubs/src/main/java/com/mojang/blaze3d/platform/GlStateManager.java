// Stand-in for blaze3d's GlStateManager: the texture calls, made on GL when the game has a GL context, else inert.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

public final class GlStateManager {
    private GlStateManager() {
    }

    /**
     * Off the render thread, these calls silently do nothing here, while the game's GlStateManager
     * asserts that it is on the render thread.
     */
    public static void _bindTexture(int texture) {
        if (RenderSystem.isOnRenderThread()) GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void _texParameter(int target, int pname, int param) {
        if (RenderSystem.isOnRenderThread()) GL11.glTexParameteri(target, pname, param);
    }

    public static void _pixelStore(int pname, int param) {
        if (RenderSystem.isOnRenderThread()) GL11.glPixelStorei(pname, param);
    }

    public static void _texSubImage2D(int target, int level, int offsetX, int offsetY, int width, int height, int format, int type, long pixels) {
        if (RenderSystem.isOnRenderThread()) GL11.nglTexSubImage2D(target, level, offsetX, offsetY, width, height, format, type, pixels);
    }
}

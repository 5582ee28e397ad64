// Stand-in for blaze3d's TextureUtil: texture ids and storage, on GL when the game has a GL context, else plain counted ids.
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1011;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class TextureUtil {
    private static final AtomicInteger IDS = new AtomicInteger();

    private TextureUtil() {
    }

    public static int generateTextureId() {
        return RenderSystem.isOnRenderThread() ? GL11.glGenTextures() : IDS.incrementAndGet();
    }

    public static void releaseTextureId(int id) {
        if (RenderSystem.isOnRenderThread()) GL11.glDeleteTextures(id);
    }

    /** Allocates RGBA storage for mip levels 0..maxLevel of a width x height texture. */
    public static void prepareImage(class_1011.class_1013 internalFormat, int id, int maxLevel, int width, int height) {
        if (!RenderSystem.isOnRenderThread()) return;
        GlStateManager._bindTexture(id);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, maxLevel);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MIN_LOD, 0);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LOD, maxLevel);
        for (int level = 0; level <= maxLevel; level++)
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, internalFormat.glConstant, width >> level, height >> level, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
    }
}

// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): a texture's GL id and sampling; GL work only with the game's GL context.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

public abstract class class_1044 implements AutoCloseable {
    protected int field_5204 = -1;

    /**
     * Unlike the game's texture, which asserts it is on the render thread first, this stub
     * generates the id on any thread.
     */
    public int method_4624() {
        if (field_5204 == -1) field_5204 = TextureUtil.generateTextureId();
        return field_5204;
    }

    public void method_23207() {
        RenderSystem.bindTexture(method_4624());
    }

    public void method_4527(boolean bilinear, boolean mipmap) {
        method_23207();
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                bilinear ? (mipmap ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_LINEAR) : (mipmap ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST));
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, bilinear ? GL11.GL_LINEAR : GL11.GL_NEAREST);
    }

    @Override
    public void close() {
        if (field_5204 != -1) {
            TextureUtil.releaseTextureId(field_5204);
            field_5204 = -1;
        }
    }
}

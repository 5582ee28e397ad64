// Stand-in for Minecraft's NativeImageBackedTexture (intermediary class_1043): a texture made from a NativeImage, uploaded to GL when there is a context.
package net.minecraft;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
        TextureUtil.prepareImage(class_1011.class_1013.field_5012, method_4624(), 0, image.method_4307(), image.method_4323());
        method_4524();
    }

    public void method_4524() {
        if (image == null || !RenderSystem.isOnRenderThread()) return;
        method_23207();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, image.method_4307(), image.method_4323(), GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, image.rgbaBytes());
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        super.close();
    }
}

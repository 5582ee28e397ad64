/*
 * Backs a map texture with a raw GL texture id. The constructor prepares a square image with a
 * chain of levels, and write copies square blocks of packed pixels into one level. bind applies a
 * Sampling's filtering and wrapping and hands the id to a shader slot, and close releases the id.
 * No state is kept beyond the id itself.
 */
package dev.selvevel.render.gpu;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.class_1011;

import org.lwjgl.system.MemoryUtil;

final class GlIdTexture implements LegacyTexture {

	private static final int TEXTURE_2D = 3553;

	private final int id = TextureUtil.generateTextureId();

	GlIdTexture(final int size, final int levels) {
		// levels counts every level including the base, so the highest index passed is levels - 1;
		// size 256 with levels 5 prepares levels 0 to 4.
		TextureUtil.prepareImage(class_1011.class_1013.field_5012, this.id, levels - 1, size, size);
	}

	@Override
	public void write(final int level, final int x, final int y, final int edge, final int[] abgr) {
		// Native memory for edge*edge 4-byte pixels, with the low byte of each int first in
		// memory. abgr must hold at least edge*edge entries or put throws.
		ByteBuffer buffer = MemoryUtil.memAlloc(edge * edge * 4).order(ByteOrder.LITTLE_ENDIAN);
		try {
			buffer.asIntBuffer().put(abgr, 0, edge * edge);
			// Pixel-store state is set before every upload, so settings left by other drawing code
			// cannot change how the buffer is read.
			GlStateManager._bindTexture(this.id);
			GlStateManager._pixelStore(3314, 0);
			GlStateManager._pixelStore(3316, 0);
			GlStateManager._pixelStore(3315, 0);
			GlStateManager._pixelStore(3317, 4);
			GlStateManager._texSubImage2D(TEXTURE_2D, level, x, y, edge, edge, 6408, 5121, MemoryUtil.memAddress(buffer));
		} finally {
			// memAlloc memory is not garbage collected, so it is freed here even when the upload
			// throws.
			MemoryUtil.memFree(buffer);
		}
	}

	@Override
	public void bind(final int slot, final Sampling sampling) {
		GlStateManager._bindTexture(this.id);
		// Filtering and wrapping are reapplied on every bind, so each draw gets its own Sampling
		// whatever an earlier bind set.
		GlStateManager._texParameter(TEXTURE_2D, 10241, sampling.mipmapped() ? 9987 : 9729);
		GlStateManager._texParameter(TEXTURE_2D, 10240, sampling.crisp() ? 9728 : 9729);
		int wrap = sampling.repeats() ? 10497 : 33071;
		GlStateManager._texParameter(TEXTURE_2D, 10242, wrap);
		GlStateManager._texParameter(TEXTURE_2D, 10243, wrap);
		RenderSystem.setShaderTexture(slot, this.id);
	}

	@Override
	public void close() {
		TextureUtil.releaseTextureId(this.id);
	}
}

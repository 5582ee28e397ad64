/*
 * Draws map geometry at once through the given graphics object, with nothing batched between
 * calls. Each call starts a fresh mesh and writes four vertices transformed by the graphics'
 * current pose matrix. It then binds textures to shader slots, draws through LegacyShaders and
 * clears those slots again. Map textures must be LegacyTexture instances, since quad and fog cast
 * them in order to bind. Game textures go through gameRect by identifier instead.
 */
package dev.selvevel.render.gpu;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_742;

import org.joml.Matrix4f;

final class ImmediateCanvas implements MapCanvas {

	private final class_332 graphics;

	ImmediateCanvas(final class_332 graphics) {
		this.graphics = graphics;
	}

	@Override
	public void quad(
		final MapTexture texture,
		final Sampling sampling,
		final float[] corners,
		final float[] uvs,
		final int argb
	) {
		// corners and uvs are read as four x,y pairs, so each needs at least eight floats;
		// vertices follow the arrays' order.
		class_287 mesh = this.begin(class_290.field_1575);
		Matrix4f pose = this.graphics.method_51448().method_23760().method_23761();
		for (int i = 0; i < 4; i++) {
			mesh.method_22918(pose, corners[i * 2], corners[i * 2 + 1], 0).method_22913(uvs[i * 2], uvs[i * 2 + 1]).method_39415(argb);
		}
		((LegacyTexture) texture).bind(0, sampling);
		LegacyShaders.draw(LegacyShaders.TEXTURED, mesh.method_60800());
		// Clearing slot 0 stops a later draw from sampling this texture without binding its own.
		unbind(0);
	}

	@Override
	public void solid(final float[] corners, final int argb) {
		// This format carries no texture coordinates, so only position and colour are written.
		class_287 mesh = this.begin(class_290.field_1576);
		Matrix4f pose = this.graphics.method_51448().method_23760().method_23761();
		for (int i = 0; i < 4; i++) {
			mesh.method_22918(pose, corners[i * 2], corners[i * 2 + 1], 0).method_39415(argb);
		}
		LegacyShaders.draw(LegacyShaders.SOLID, mesh.method_60800());
	}

	@Override
	public void blit(
		final class_2960 texture,
		final int x,
		final int y,
		final int u,
		final int v,
		final int w,
		final int h,
		final int texW,
		final int texH,
		final int argb
	) {
		// Turns a pixel rectangle of the sheet into 0..1 coordinates. u=16, v=0, w=16, h=16 on a
		// 64x64 sheet gives u 0.25..0.5 and v 0..0.25. A texW or texH of zero makes the float
		// division give infinity or NaN.
		this.gameRect(texture, x, y, x + w, y + h, (float) u / texW, (float) v / texH, (float) (u + w) / texW, (float) (v + h) / texH, argb);
	}

	@Override
	public void playerFace(final class_742 player, final int x, final int y, final int size, final int argb) {
		class_2960 skin = player.method_52814().comp_1626();
		// Two passes over the same square. The first samples the 0.125..0.25 region of the skin,
		// and the second samples 0.625..0.75 and is drawn on top.
		this.gameRect(skin, x, y, x + size, y + size, 0.125F, 0.125F, 0.25F, 0.25F, argb);
		this.gameRect(skin, x, y, x + size, y + size, 0.625F, 0.125F, 0.75F, 0.25F, argb);
	}

	@Override
	public void fog(
		final MapTexture mask,
		final MapTexture noise,
		final int x,
		final int y,
		final int width,
		final int height,
		final float u0,
		final float v0,
		final float u1,
		final float v1,
		final int params
	) {
		// With no fog shader available, the fog pass is skipped and nothing is drawn.
		if (!LegacyShaders.fogReady()) {
			return;
		}
		class_287 mesh = this.begin(class_290.field_1575);
		// params goes into the slot where the other draws put argb, so the fog shader receives it
		// per vertex.
		this.rect(mesh, x, y, x + width, y + height, u0, v0, u1, v1, params);
		((LegacyTexture) mask).bind(0, Sampling.CLAMP_LINEAR);
		((LegacyTexture) noise).bind(1, Sampling.REPEAT_LINEAR);
		// mask now sits in slot 0 clamped, and noise in slot 1 with repeat wrapping, so noise
		// coordinates past 1 tile.
		LegacyShaders.drawFog(mesh.method_60800());
		unbind(0);
		unbind(1);
	}

	private void gameRect(
		final class_2960 texture,
		final float x0,
		final float y0,
		final float x1,
		final float y1,
		final float u0,
		final float v0,
		final float u1,
		final float v1,
		final int argb
	) {
		class_287 mesh = this.begin(class_290.field_1575);
		this.rect(mesh, x0, y0, x1, y1, u0, v0, u1, v1, argb);
		RenderSystem.setShaderTexture(0, texture);
		LegacyShaders.draw(LegacyShaders.TEXTURED, mesh.method_60800());
		unbind(0);
	}

	private void rect(
		final class_287 mesh,
		final float x0,
		final float y0,
		final float x1,
		final float y1,
		final float u0,
		final float v0,
		final float u1,
		final float v1,
		final int argb
	) {
		Matrix4f pose = this.graphics.method_51448().method_23760().method_23761();
		// The corners run (x0,y0), (x0,y1), (x1,y1), (x1,y0), the same order MapCanvas.rect passes
		// to quad.
		mesh.method_22918(pose, x0, y0, 0).method_22913(u0, v0).method_39415(argb);
		mesh.method_22918(pose, x0, y1, 0).method_22913(u0, v1).method_39415(argb);
		mesh.method_22918(pose, x1, y1, 0).method_22913(u1, v1).method_39415(argb);
		mesh.method_22918(pose, x1, y0, 0).method_22913(u1, v0).method_39415(argb);
	}

	private class_287 begin(final class_293 format) {
		this.graphics.method_51452();
		// Every mesh uses the same draw mode that LegacyShaders builds its render types with, so
		// mesh and type agree.
		return class_289.method_1348().method_60827(class_293.class_5596.field_27382, format);
	}

	private static void unbind(final int slot) {
		// An id of 0 leaves the slot with no texture.
		RenderSystem.setShaderTexture(slot, 0);
	}
}

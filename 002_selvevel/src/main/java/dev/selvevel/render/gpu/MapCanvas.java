/*
 * Defines the drawing calls the map uses, and of wraps a graphics object in the immediate
 * implementation. rect is built on quad by expanding two corners into four.
 */
package dev.selvevel.render.gpu;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_742;

public interface MapCanvas {

	static MapCanvas of(final class_332 graphics) {
		return new ImmediateCanvas(graphics);
	}

	void quad(MapTexture texture, Sampling sampling, float[] corners, float[] uvs, int argb);

	default void rect(
		final MapTexture texture,
		final Sampling sampling,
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
		// The corners run (x0,y0), (x0,y1), (x1,y1), (x1,y0), and uvs follow the same order so
		// each pair stays with its corner. A rect from 0,0 to 4,2 gives 0,0 0,2 4,2 4,0.
		this.quad(
			texture,
			sampling,
			new float[] {x0, y0, x0, y1, x1, y1, x1, y0},
			new float[] {u0, v0, u0, v1, u1, v1, u1, v0},
			argb
		);
	}

	void solid(float[] corners, int argb);

	void blit(class_2960 texture, int x, int y, int u, int v, int w, int h, int texW, int texH, int argb);

	void playerFace(class_742 player, int x, int y, int size, int argb);

	void fog(
		MapTexture mask,
		MapTexture noise,
		int x,
		int y,
		int width,
		int height,
		float u0,
		float v0,
		float u1,
		float v1,
		int params
	);
}

/*
 * Four sampling modes map onto three flags: mipmapping for both tile modes, crisp only for
 * TILE_CRISP and repeat only for REPEAT_LINEAR.
 */
package dev.selvevel.render.gpu;

public enum Sampling {

	TILE_SMOOTH, TILE_CRISP, CLAMP_LINEAR, REPEAT_LINEAR;

	public boolean mipmapped() {
		return this == TILE_SMOOTH || this == TILE_CRISP;
	}

	public boolean crisp() {
		return this == TILE_CRISP;
	}

	public boolean repeats() {
		return this == REPEAT_LINEAR;
	}
}

package dev.selvevel.render.gpu;

/**
 * A map texture that the immediate canvas can bind to a shader sampler slot.
 */
interface LegacyTexture extends MapTexture {

	/**
	 * Binds the texture to the given sampler slot with the given filtering and wrapping.
	 */
	void bind(int slot, Sampling sampling);
}

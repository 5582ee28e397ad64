package dev.selvevel.render.gpu;

/**
 * A map texture in video memory. Writes go straight to GL, so they must happen on the render thread.
 */
public interface MapTexture extends AutoCloseable {

	static MapTexture create(final String label, final int size, final int levels) {
		return new GlIdTexture(size, levels);
	}

	/**
	 * Uploads an edge × edge square of ABGR pixels at x,y in the given mip level.
	 */
	void write(int level, int x, int y, int edge, int[] abgr);

	@Override
	void close();
}

package dev.selvevel.bake;

/** The mip pyramid of a square of ABGR pixels. */
final class Mipmaps {
    /** Level 0 plus five halvings: 512 ends at 16, 32 at 1. */
    static final int LEVELS = 6;

    private Mipmaps() {
    }

    /**
     * Level 0 is {@code pixels} itself; each further level averages 2x2 pixels of the one before. Colours are
     * weighted by alpha, so transparent pixels do not darken edges; alpha is the plain mean.
     */
    static int[][] build(int[] pixels, int size) {
        int[][] mips = new int[LEVELS][];
        mips[0] = pixels;
        for (int l = 1; l < LEVELS; l++) {
            int[] src = mips[l - 1];
            int srcSize = size >> (l - 1);
            int edge = size >> l;
            int[] out = new int[edge * edge];
            for (int y = 0; y < edge; y++) {
                for (int x = 0; x < edge; x++) {
                    int i = 2 * y * srcSize + 2 * x;
                    long a = 0, r = 0, g = 0, b = 0;
                    for (int k = 0; k < 4; k++) {
                        int p = src[i + (k >> 1) * srcSize + (k & 1)];
                        int alpha = p >>> 24;
                        a += alpha;
                        r += (p & 0xFF) * alpha;
                        g += (p >>> 8 & 0xFF) * alpha;
                        b += (p >>> 16 & 0xFF) * alpha;
                    }
                    // With no alpha at all the pixel stays 0, fully transparent.
                    if (a > 0) {
                        out[y * edge + x] = (int) ((a + 2) / 4) << 24
                                | (int) ((b + a / 2) / a) << 16 | (int) ((g + a / 2) / a) << 8 | (int) ((r + a / 2) / a);
                    }
                }
            }
            mips[l] = out;
        }
        return mips;
    }
}

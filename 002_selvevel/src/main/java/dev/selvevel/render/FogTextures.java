package dev.selvevel.render;

import dev.selvevel.render.gpu.MapTexture;

import java.util.Random;

import org.jspecify.annotations.Nullable;

/** Procedural fog textures, generated once and reused. */
final class FogTextures {

    static final int NOISE_SIZE = 256;

    /**
     * Built on first use and then kept for the rest of the run.
     */
    private static @Nullable MapTexture noise;

    private FogTextures() {}

    static MapTexture noise() {
        if (noise == null) noise = createNoise();
        return noise;
    }

    /**
     * Four {@link #NOISE_SIZE} x {@link #NOISE_SIZE} tileable noise maps packed one per channel,
     * each layering a low and a high frequency, with a different seed per channel.
     */
    private static MapTexture createNoise() {
        int size = NOISE_SIZE;
        // Cell counts double per channel, so red is the coarsest (6 cells across) and alpha the
        // finest (48).
        float[][] channels = {
            fractal(size, 6, 1L),
            fractal(size, 12, 2L),
            fractal(size, 24, 3L),
            fractal(size, 48, 4L),
        };
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            // Channel values lie in [0, 1), so each byte fits 0..255. For example, 0.5 rounds to
            // 128.
            int r = Math.round(channels[0][i] * 255f);
            int g = Math.round(channels[1][i] * 255f);
            int b = Math.round(channels[2][i] * 255f);
            int a = Math.round(channels[3][i] * 255f);
            // Red sits in the low byte and alpha in the high byte.
            pixels[i] = (a << 24) | (b << 16) | (g << 8) | r;
        }
        MapTexture texture = MapTexture.create("selvevel fog noise", size, 1);
        texture.write(0, 0, 0, size, pixels);
        return texture;
    }

    /** Two octaves of tileable value noise blended. */
    private static float[] fractal(int size, int cells, long seed) {
        float[] coarse = valueNoise(size, cells, seed);
        // The fine layer has twice the cells and a derived seed, so it never repeats the coarse
        // layer. For example, seed 1 gives 38.
        float[] fine = valueNoise(size, cells * 2, seed * 31L + 7L);
        float[] out = new float[size * size];
        for (int i = 0; i < out.length; i++) {
            // The weights sum to 1, so the result stays in [0, 1).
            out[i] = coarse[i] * 0.7f + fine[i] * 0.3f;
        }
        return out;
    }

    /**
     * Tileable value noise: a {@code cells x cells} lattice of random values, bilinearly
     * interpolated (smoothstepped) up to {@code size x size}. Lattice coords wrap via
     * {@code % cells}, which is what makes the result tile seamlessly.
     */
    private static float[] valueNoise(int size, int cells, long seed) {
        Random random = new Random(seed);
        float[] lattice = new float[cells * cells];
        for (int i = 0; i < lattice.length; i++) {
            lattice[i] = random.nextFloat();
        }
        float[] out = new float[size * size];
        for (int y = 0; y < size; y++) {
            // Example: size 256 with 6 cells and y 128 gives fy 3.0, y0 3 and ty 0. The lattice
            // period spans exactly size pixels, so tiling holds even when cells does not divide
            // size.
            float fy = (float) y * cells / size;
            int y0 = (int) fy;
            float ty = smooth(fy - y0);
            for (int x = 0; x < size; x++) {
                float fx = (float) x * cells / size;
                int x0 = (int) fx;
                float tx = smooth(fx - x0);
                float v00 = lattice[(y0 % cells) * cells + (x0 % cells)];
                float v10 = lattice[(y0 % cells) * cells + ((x0 + 1) % cells)];
                float v01 = lattice[((y0 + 1) % cells) * cells + (x0 % cells)];
                float v11 = lattice[((y0 + 1) % cells) * cells + ((x0 + 1) % cells)];
                float top = v00 + (v10 - v00) * tx;
                float bottom = v01 + (v11 - v01) * tx;
                out[y * size + x] = top + (bottom - top) * ty;
            }
        }
        return out;
    }

    private static float smooth(float t) {
        // 6t^5 - 15t^4 + 10t^3 maps 0 to 0, 0.5 to 0.5 and 1 to 1. Its flat ends hide creases
        // along lattice lines.
        return t * t * t * (t * (t * 6f - 15f) + 10f);
    }
}

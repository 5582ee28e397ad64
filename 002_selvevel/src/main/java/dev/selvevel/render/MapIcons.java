package dev.selvevel.render;

import dev.selvevel.render.gpu.MapCanvas;
import dev.selvevel.render.gpu.MapTexture;
import dev.selvevel.render.gpu.Sampling;

import net.minecraft.class_332;

import org.jspecify.annotations.Nullable;

/**
 * Vector icons baked lazily, once, into small anti-aliased textures. Pure-white alpha masks;
 * callers tint at draw time.
 */
public final class MapIcons {

    /** Per-icon texture resolution. */
    private static final int SIZE = 32;

    /**
     * Each texture is built on first use and shared by every later call.
     */
    private static @Nullable MapTexture dot;
    private static @Nullable MapTexture caret;

    private MapIcons() {}

    /** Filled anti-aliased circle, centered on {@code (x, y)} and {@code size} wide. */
    public static void dot(class_332 graphics, float x, float y, float size, int argb) {
        if (dot == null) dot = create("selvevel dot", MapIcons::circle);
        draw(graphics, dot, x - size / 2f, y - size / 2f, size, argb, false);
    }

    /**
     * Filled anti-aliased triangle, centered on {@code (x, y)} and {@code size} wide.
     * {@code flipped} draws it vertically mirrored.
     */
    public static void caret(class_332 graphics, float x, float y, float size, int argb, boolean flipped) {
        if (caret == null) caret = create("selvevel caret", MapIcons::triangle);
        draw(graphics, caret, x - size / 2f, y - size / 2f, size, argb, flipped);
    }

    /**
     * The {@link #triangle} icon centered on {@code (x, y)}, {@code size + extra} wide and rotated
     * by {@code angle} radians plus a quarter turn.
     */
    public static void arrow(class_332 graphics, float x, float y, float size, double angle, int argb, float extra) {
        // The arrow reuses the caret texture, so it is built here too if caret() has not run.
        if (caret == null) caret = create("selvevel caret", MapIcons::triangle);
        float s = (size + extra) / 2f;
        // The apex points to -y in the texture. The extra quarter turn makes angle 0 point along
        // +x, with angles turning clockwise on screen.
        double spin = angle + Math.PI / 2;
        float c = (float) Math.cos(spin);
        float d = (float) Math.sin(spin);
        float[] corners = new float[8];
        // The corners go in the same order as the uv pairs below: top-left, bottom-left,
        // bottom-right, top-right.
        float[][] local = {{-s, -s}, {-s, s}, {s, s}, {s, -s}};
        for (int i = 0; i < 4; i++) {
            corners[i * 2] = x + local[i][0] * c - local[i][1] * d;
            corners[i * 2 + 1] = y + local[i][0] * d + local[i][1] * c;
        }
        float[] uv = new float[] {0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f};
        MapCanvas.of(graphics).quad(caret, Sampling.CLAMP_LINEAR, corners, uv, argb);
    }

    private static void draw(class_332 graphics, MapTexture texture, float x, float y, float size, int argb, boolean flipped) {
        // When flipped, the v coordinates swap, which mirrors the icon vertically.
        MapCanvas.of(graphics).rect(texture, Sampling.CLAMP_LINEAR,
            x, y, x + size, y + size, 0f, flipped ? 1f : 0f, 1f, flipped ? 0f : 1f, argb);
    }

    /** Coverage of a circle of radius 0.94 at {@code (x, y)} in {@code [-1, 1]}. */
    private static float circle(float x, float y) {
        float r = (float) Math.sqrt(x * x + y * y);
        // SIZE / 2 pixels span one unit, so alpha ramps from 0 to 1 over one pixel at the edge.
        // For example, r 0.94 gives 0 and r 0.8775 gives 1.
        return Math.max(0f, Math.min(1f, (0.94f - r) * SIZE / 2f));
    }

    /** Coverage of a triangle with its apex at {@code y = -0.8}, widening up to {@code y = 0.75}. */
    private static float triangle(float x, float y) {
        // At the base, y 0.75, the half width is 1.55 * 0.62, about 0.96.
        float halfWidth = (y + 0.8f) * 0.62f; // linear taper
        // Rows outside the span are empty, so the base edge is cut rather than ramped.
        if (y < -0.8f || y > 0.75f) return 0f;
        return Math.max(0f, Math.min(1f, (halfWidth - Math.abs(x)) * SIZE / 2f));
    }

    private interface Shape { float coverage(float x, float y); }

    private static MapTexture create(String label, Shape shape) {
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Map the pixel center into [-1, 1].
                float nx = (x + 0.5f) / SIZE * 2f - 1f;
                // Pixel 0 maps to -0.96875 and pixel 31 to 0.96875.
                float ny = (y + 0.5f) / SIZE * 2f - 1f;
                int alpha = Math.round(shape.coverage(nx, ny) * 255f);
                // RGB is always white and coverage goes into alpha. The clamp keeps alpha within
                // 0..255.
                pixels[y * SIZE + x] = (alpha << 24) | 0xFFFFFF;
            }
        }
        MapTexture texture = MapTexture.create(label, SIZE, 1);
        texture.write(0, 0, 0, SIZE, pixels);
        return texture;
    }
}

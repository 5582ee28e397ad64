package dev.selvevel.render;

import dev.selvevel.Projection;
import dev.selvevel.bake.TileImage;
import dev.selvevel.render.gpu.MapTexture;

import org.jspecify.annotations.Nullable;

/**
 * One cached map tile.
 *
 * <p>Holds what is needed to draw it and ask coverage questions about it:</p>
 * <ul>
 * <li>the texture pyramid (6 colour levels from 512 down),
 * <li>the coverage per cell, 64x64 cells,
 * <li>the info bits per base pixel, with a tinted overlay texture built from
 *     them lazily and re-filled only when the shown bits change.
 * </ul>
 */
public final class MapTile {

    private @Nullable MapTexture texture;
    private byte @Nullable [] coverage;
    private byte @Nullable [] info;
    private @Nullable MapTexture overlay;
    /** Which overlay the pixels of {@link #overlay} are currently coloured for. -1 = unfilled. */
    private int overlayShown = -1;
    private boolean empty = true;

    /** Stamp of when the tile was last drawn, set by the caller. */
    long lastDrawn;

    /**
     * A full image replaces coverage, info and every texture level. Any other image is a set of
     * block patches applied onto what is already cached.
     */
    void upload(TileImage image) {
        if (image.isFull()) {
            coverage = image.coverage();
            info = image.info();
            overlayShown = -1;    // force a rebuild on the next overlay request
            empty = isEmpty(coverage);
            // An all-empty tile drops its textures but keeps its coverage. Later patches still
            // have a base to apply to, and texture() stays null for the drawer.
            if (empty) { close(); return; }
            ensureTexture(image);
            // Level l is (512 >> l) texels square: 512, 256, 128, 64, 32, 16.
            int s = Projection.TILE_PIXELS;
            for (int l = 0; l < 6; l++) {
                texture.write(l, 0, 0, s >> l, image.mips()[l]);
            }
            return;
        }

        // an update carries only the changed blocks - patch them into what is cached;
        // without a base there is nothing to patch into
        if (coverage == null) return;
        // Coverage is 64x64 cells cut into 16x16 blocks of 4x4 cells. A patch's 16 bytes are
        // row-major, e.g. block (2,3) row 1 lands at index (3*4+1)*64 + 2*4 = 840.
        int n = 4;
        for (TileImage.Patch p : image.patches()) {
            for (int row = 0; row < n; row++) {
                System.arraycopy(p.coverage(), row * n, coverage,
                        (p.blockY() * n + row) * Projection.COVERAGE_CELLS + p.blockX() * n,
                        n);
            }
        }
        empty = isEmpty(coverage);
        // The patches' info still lands, so no stale bits outlive the emptied blocks.
        if (empty) { for (TileImage.Patch p : image.patches()) if (p.info() != null) patchInfo(p); close(); return; }

        // texture: update in place. A first upload for this tile starts from
        // transparent, so the blocks that have not arrived yet are see-through
        if (ensureTexture(image)) {
            int s = Projection.TILE_PIXELS;
            for (int l = 0; l < 6; l++) {
                // A fresh int array is all zeros, which gives the transparent start described
                // above.
                texture.write(l, 0, 0, s >> l, new int[(s >> l) * (s >> l)]);
            }
        }
        for (TileImage.Patch p : image.patches()) {
            for (int l = 0; l < 6; l++) {
                // A block is 32 texels at level 0 and halves per level, down to 1 at level 5, so
                // every level is 16 blocks per side.
                int size = TileImage.BLOCK >> l;
                texture.write(l, p.blockX() * size, p.blockY() * size, size, p.mips()[l]);
            }
            if (p.info() != null) patchInfo(p);
        }
    }

    private void patchInfo(TileImage.Patch p) {
        int s = Projection.TILE_PIXELS;
        int bk = TileImage.BLOCK;
        // If info first arrives by patch, it starts from an all-zero map, so blocks not yet sent
        // read as no bits.
        if (info == null) info = new byte[s * s];
        // Info blocks are 32x32 base pixels, so block (bx,by) starts at (bx*32, by*32). An overlay
        // still unfilled (-1) is not touched here; overlay() fills it whole.
        int ox = p.blockX() * bk;
        int oy = p.blockY() * bk;
        for (int row = 0; row < bk; row++) {
            System.arraycopy(p.info(), row * bk, info, (oy + row) * s + ox, bk);
        }
        // an overlay in use follows the patched block
        if (overlay != null && overlayShown >= 0) drawOverlay(ox, oy, bk);
    }

    /**
     * The overlay texture coloured for the given visibility bits, built lazily
     * and re-filled only when the bits change.
     * Null when there is no info, no bits are shown or the tile has no texture.
     */
    public @Nullable MapTexture overlay(int shown) {
        if (info == null || shown == 0 || texture == null) return null;
        if (overlay == null) {
            overlay = MapTexture.create("selvevel overlay", Projection.TILE_PIXELS, 1);
            // A new texture holds nothing yet, so the shown bits are reset to force the full fill
            // below.
            overlayShown = -1;
        }
        if (overlayShown != shown) {
            overlayShown = shown;
            drawOverlay(0, 0, Projection.TILE_PIXELS);
        }
        return overlay;
    }

    private void drawOverlay(int ox, int oy, int size) {
        int s = Projection.TILE_PIXELS;
        int[] pixels = new int[size * size];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // The byte is sign-extended here, but overlayColor tests only bits 0-4, so a set
                // high bit does not change the tint.
                pixels[row * size + col] = overlayColor(info[(oy + row) * s + ox + col], overlayShown);
            }
        }
        overlay.write(0, ox, oy, size, pixels);
    }

    /**
     * The overlay tint (0xAABBGGRR) for a pixel's info bits under the given
     * visibility; the first matching bit wins.
     */
    static int overlayColor(int bits, int shown) {
        bits &= shown;
        // Checked in priority order: bits 0 and 1, then 0x10, 0x08, 0x04. Any other bit on its own
        // gives 0, a fully transparent pixel.
        if ((bits & 0b11) != 0) return 0xA0FFFFFF;
        if ((bits & 0x10) != 0) return 0xE02828FF;
        if ((bits & 0x08) != 0) return 0xB020D0FF;
        if ((bits & 0x04) != 0) return 0x7040F050;
        return 0;
    }

    /** Gives the tile its full-size texture, reports whether it was made now. */
    private boolean ensureTexture(TileImage image) {
        if (texture != null) return false;
        texture = MapTexture.create("selvevel tile " + image.key(), Projection.TILE_PIXELS,
                6);
        return true;
    }

    /** Null until the first upload lands. */
    public @Nullable MapTexture texture() { return texture; }

    public boolean isEmpty() { return empty; }

    // -- coverage queries --

    /** Coverage in [0,1] at tile-local cell (0-63, 0-63). */
    public float coverage(int cellX, int cellY) {
        byte[] c = coverage;
        // Masked to read the byte unsigned, so 0xFF gives 1.0 rather than a negative value.
        return c == null ? 0f : (c[cellY * Projection.COVERAGE_CELLS + cellX] & 0xff) / 255f;
    }

    /** Info bits at a tile-local base pixel (0-511). */
    public int overlayBits(int px, int py) {
        // -1 means no info has arrived, distinct from 0 for a pixel with no bits set.
        return info == null ? -1 : info[py * Projection.TILE_PIXELS + px] & 0xff;
    }

    public boolean hasCoverage() { return coverage != null; }

    /** Frees the GPU textures. Next upload recreates them. */
    void close() {
        // Both are dropped together. overlay() will not build a new overlay while texture is null.
        if (overlay != null) {
            overlay.close();
            overlay = null;
        }
        if (texture != null) {
            texture.close();
            texture = null;
        }
    }

    private static boolean isEmpty(byte[] coverage) {
        for (byte b : coverage) {
            if (b != 0) return false;
        }
        return true;
    }
}

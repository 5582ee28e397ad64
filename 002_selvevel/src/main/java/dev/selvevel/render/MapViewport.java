package dev.selvevel.render;

import dev.selvevel.MapStyle;
import dev.selvevel.Projection;
import dev.selvevel.bake.TileBaker;
import dev.selvevel.bake.TileKey;
import dev.selvevel.render.gpu.MapCanvas;
import dev.selvevel.render.gpu.MapTexture;
import dev.selvevel.render.gpu.Sampling;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.jspecify.annotations.Nullable;

/**
 * Paints the map for one region of the screen: a zoomable, pannable view over
 * the tile pyramid, with fog over what is not known yet.
 *
 * <p>Zoom is continuous, and the LOD level is derived from it.</p>
 *
 * <p>Each viewport owns a fog-mask texture and rebuilds it only when the
 * inputs it was built from change.</p>
 */
public final class MapViewport {

    /** The fog mask is this many texels square. */
    private static final int MASK = 256;

    /** Margin around the view, in world units, that the mask also covers. */
    private static final double MASK_MARGIN = 24;

    /**
     * Zoom (screen px per unit) from which the surface view is drawn from LOD 0
     * tiles instead of lower-LOD overviews.
     */
    public static final double DETAILED_ZOOM = 0.5;

    /** Zoom (screen px per unit) from which the info overlays are drawn. */
    private static final double OVERLAY_ZOOM = 1.0;

    // -- region mask --

    private @Nullable MapTexture maskTexture;
    /**
     * The mask pixels: coverage in the low byte, green set where everything
     * within the fog's reach is known, blue where everything within it is
     * unknown, alpha opaque.
     */
    private final int[] maskPixels = new int[MASK * MASK];

    /** What the mask was built from - rebuilding for identical inputs is correct but wasteful. */
    private record MaskInputs(
            long coverageVersion,
            int layer,
            int lod,
            double originU,
            double originV,
            double blocksPerTexel,
            boolean rounded,
            int cascadeFloor,
            boolean fast
    ) {}

    /**
     * Null until the first build, and again after close(), which forces the next draw to rebuild.
     */
    private @Nullable MaskInputs maskInputs;
    /**
     * The level the mask was built from, weakly held so the mask does not keep
     * it alive. Its inputs only mean anything for the level they described.
     */
    private WeakReference<MapLevel> maskLevel = new WeakReference<>(null);

    /**
     * A view of the world.
     *
     * @param x          screen rectangle, in GUI pixels
     * @param layer      vertical level (cave layers), or {@link Integer#MIN_VALUE} for the surface
     * @param centerU    world coordinate at the rectangle's center
     * @param centerV    world coordinate at the rectangle's center
     * @param zoom       screen pixels per unit, same on both axes (uniform scale, no stretch)
     */
    public record View(int x, int y, int width, int height,
                       double centerU, double centerV,
                       double zoom, int layer) {

        /** World coordinate of the rectangle's left edge. */
        public double minU() { return centerU - width / 2.0 / zoom; }

        /** World coordinate of the rectangle's top edge. */
        public double minV() { return centerV - height / 2.0 / zoom; }

        /** Screen x of a world column. */
        public float screenX(double u) { return (float) (x + width / 2.0 + (u - centerU) * zoom); }

        /** Screen y of a world row. */
        public float screenY(double v) { return (float) (y + height / 2.0 + (v - centerV) * zoom); }
    }

    /** Paints the tiles and the fog, without overlays. */
    public void draw(class_332 graphics, MapLevel level, View view) {
        // Zero shown bits makes drawTiles skip every overlay.
        draw(graphics, level, view, 0);
    }

    /**
     * Paints the tiles, the overlays and the fog.
     *
     * @param shownOverlays info bits whose tint is drawn over the tiles, once
     *                      zoomed in to {@link #OVERLAY_ZOOM} or closer
     */
    public void draw(class_332 graphics, MapLevel level, View view, int shownOverlays) {
        // 1) Clip to the view rectangle
        graphics.method_44379(view.x(), view.y(), view.x() + view.width(), view.y() + view.height());

        // 2) Background fill under the tiles
        boolean cave = view.layer() != Integer.MIN_VALUE;
        // Shows through wherever a tile is missing, still loading or transparent.
        graphics.method_25294(
                view.x(), view.y(), view.x() + view.width(), view.y() + view.height(),
                cave ? 0xFF0C0E12 : 0xFF8C99AB
        );

        // 3) Tiles - the overlays only from 1:1 zoom on
        drawTiles(graphics, level, view, view.zoom() >= OVERLAY_ZOOM ? shownOverlays : 0);

        // 4) Fog over the tiles
        drawFog(graphics, level, view);

        graphics.method_44380();
    }

    // -- LOD selection --

    /**
     * The level-of-detail to draw at: 0 for cave layers, when the level has no
     * overviews or from {@link #DETAILED_ZOOM} on; otherwise the coarser the
     * fewer screen pixels a unit covers, up to 5.
     */
    public static int lodFor(MapLevel level, View view) {
        if (view.layer() != Integer.MIN_VALUE
                || !level.hasOverviews() || view.zoom() >= DETAILED_ZOOM) return 0;
        // actual screen pixels per unit, with the GUI scale applied
        double screenPixelsPerBlock = view.zoom()
                * class_310.method_1551().method_22683().method_4495();
        // The threshold 4 / (2 << lod) halves per level: 2, 1, 0.5 ... screen px per unit. E.g.
        // 0.3 px per unit passes 2, 1 and 0.5 and stops at 0.25, giving LOD 3.
        int lod = 0;
        while (lod < 5
                && 4.0 / (2 << lod) >= screenPixelsPerBlock) {
            lod++;
        }
        return lod;
    }

    /** Whether every tile in view is decoded and resident at that moment. */
    public static boolean ready(MapLevel level, View view) {
        boolean ready = true;
        // Non-short-circuit &= so want() is called for every tile in view, not only up to the
        // first missing one.
        for (TileKey key : tilesIn(level, view)) {
            ready &= level.want(key, distance(key, view)) != null;
        }
        return ready;
    }

    /**
     * Whether any resident tile in view has terrain to show. A view over tiles
     * that are in range but still loading shows nothing yet.
     */
    public static boolean showsAnything(MapLevel level, View view) {
        for (TileKey key : tilesIn(level, view)) {
            MapTile tile = level.peek(key);
            if (tile != null && !tile.isEmpty()) return true;
        }
        return false;
    }

    private static List<TileKey> tilesIn(MapLevel level, View view) {
        int lod = lodFor(level, view);
        // A tile spans 128 units at LOD 0, doubling per level to 4096 at LOD 5.
        double tileSpan = Projection.TILE_UNITS * (1 << lod);
        double minU = view.minU();
        double minV = view.minV();
        // floor rather than a cast, so negative coordinates round down to the tile that contains
        // them.
        int minTu = (int) Math.floor(minU / tileSpan);
        int minTv = (int) Math.floor(minV / tileSpan);
        int maxTu = (int) Math.floor((minU + view.width() / view.zoom()) / tileSpan);
        int maxTv = (int) Math.floor((minV + view.height() / view.zoom()) / tileSpan);
        List<TileKey> tiles = new ArrayList<>();
        for (int tu = minTu; tu <= maxTu; tu++) {
            for (int tv = minTv; tv <= maxTv; tv++) {
                tiles.add(new TileKey(view.layer(), tu, tv, lod));
            }
        }
        return tiles;
    }

    private static double distance(TileKey key, View view) {
        double tileSpan = Projection.TILE_UNITS * (1 << key.lod());
        double du = (key.tileU() + 0.5) * tileSpan - view.centerU();
        double dv = (key.tileV() + 0.5) * tileSpan - view.centerV();
        return Math.sqrt(du * du + dv * dv);
    }

    // -- tiles --

    private void drawTiles(class_332 graphics, MapLevel level, View view, int shownOverlays) {
        int lod = lodFor(level, view);
        double tileSpan = Projection.TILE_UNITS * (1 << lod);   // units per tile at this LOD
        double minU = view.minU();
        double minV = view.minV();
        double maxU = minU + view.width() / view.zoom();
        double maxV = minV + view.height() / view.zoom();

        int minTu = (int) Math.floor(minU / tileSpan);
        int minTv = (int) Math.floor(minV / tileSpan);
        int maxTu = (int) Math.floor(maxU / tileSpan);
        int maxTv = (int) Math.floor(maxV / tileSpan);

        // From 4 px per unit on, crisp sampling keeps the pixels sharp.
        Sampling tileSamp = view.zoom() >= 4 ? Sampling.TILE_CRISP
                : Sampling.TILE_SMOOTH;
        MapCanvas canvas = MapCanvas.of(graphics);
        float screenSpan = (float) (tileSpan * view.zoom());
        // One ring of tiles beyond the view is also passed to want(), with its distance raised by
        // 100 000. Only tiles inside the view are drawn.
        for (int tu = minTu - 1; tu <= maxTu + 1; tu++) {
            for (int tv = minTv - 1; tv <= maxTv + 1; tv++) {
                TileKey key = new TileKey(view.layer(), tu, tv, lod);
                double du = (tu + 0.5) * tileSpan - view.centerU();
                double dv = (tv + 0.5) * tileSpan - view.centerV();
                boolean visible = tu >= minTu && tu <= maxTu && tv >= minTv && tv <= maxTv;
                MapTile tile = level.want(key, Math.sqrt(du * du + dv * dv) + (visible ? 0 : 100_000));
                if (!visible || tile == null || tile.texture() == null) continue;
                float sx = view.screenX(tu * tileSpan);
                float sy = view.screenY(tv * tileSpan);
                canvas.rect(tile.texture(), tileSamp, sx, sy, sx + screenSpan, sy + screenSpan,
                        0, 0, 1, 1, 0xFFFFFFFF);
                // the info overlays, only at LOD 0
                MapTexture leaf = shownOverlays != 0 && lod <= 0 ? tile.overlay(shownOverlays) : null;
                if (leaf != null) {
                    canvas.rect(leaf, tileSamp, sx, sy, sx + screenSpan, sy + screenSpan,
                            0, 0, 1, 1, 0xFFFFFFFF);
                }
            }
        }
    }

    // -- fog --

    /**
     * Draws the fog over the view, driven by a mask of what is known.
     */
    private void drawFog(class_332 graphics, MapLevel level, View view) {
        double drawWUnits = view.width() / view.zoom();   // view size, world units
        double drawHUnits = view.height() / view.zoom();

        // The fog scale runs in log2 so fractional zoom blends between the two
        // nearest steps instead of snapping.
        double log2 = Math.min(7.99, Math.log(Math.max(1.0, 0.5 / view.zoom())) / Math.log(2.0));
        int cascadeFloor = (int) Math.floor(log2);                 // whole steps
        int blend = (int) Math.floor((log2 - cascadeFloor) * 16);  // fraction towards the next step, 0-15

        // Origin is snapped to whole spans, so the same units keep falling into
        // the same mask cells while panning: no mask content slides.
        double snap = 64.0 * (1 << (cascadeFloor + 1));

        // Mask cell size: doubles until the mask covers the view, both margins and one snap span.
        double need = Math.max(drawWUnits, drawHUnits) + 2 * MASK_MARGIN + snap;
        // E.g. an 854x480 view at zoom 0.5 is 1708 units wide. need = 1708 + 48 + 128 = 1884, so
        // bpp goes 2, 4, 8 (covering 2048 units) and scaleCode ends at 2.
        int scaleCode = 0;
        double bpp = 2.0;                                // units per mask pixel
        while (MASK * bpp < need) {
            bpp *= 2;
            scaleCode++;
        }

        // Both origins are multiples of snap, at or before the view edge minus the margin.
        double maskU = Math.floor((view.minU() - MASK_MARGIN) / snap) * snap;
        double maskV = Math.floor((view.minV() - MASK_MARGIN) / snap) * snap;

        boolean fast = TileBaker.fast();
        buildMask(level, view, maskU, maskV, bpp, cascadeFloor, fast);

        double maskWBlocks = MASK * bpp;
        // The view's corners inside the mask, as fractions of its side; the mask is square, so one
        // divisor serves both axes.
        float u0 = (float) ((view.minU() - maskU) / maskWBlocks);
        float v0 = (float) ((view.minV() - maskV) / maskWBlocks);
        float u1 = (float) ((view.minU() + drawWUnits - maskU) / maskWBlocks);
        float v1 = (float) ((view.minV() + drawHUnits - maskV) / maskWBlocks);

        // Noise pans with the mask origin, also snapped - no reshuffle jumps
        int ou = Math.floorMod((long) (maskU / snap), 8);
        int ov = Math.floorMod((long) (maskV / snap), 8);

        boolean cave = view.layer() != Integer.MIN_VALUE;
        // params layout: [scale code 4b][quality 4b][noise phase u 8b][noise phase v 8b]
        //                [cave 1b][scale steps 3b][step blend 4b]
        int fogCode = (cave ? 128 : 0) | cascadeFloor << 4 | blend;
        int quality = fast ? 4 : 0;
        // Multiplication binds tighter than the shifts, and shifts tighter than |, so each field
        // lands as the layout comment shows. Quality is 4 in fast mode, else 0.
        int params = (scaleCode * 16 | quality) << 24 | ou * 32 << 16 | ov * 32 << 8 | fogCode;

        MapCanvas.of(graphics).fog(maskTexture, FogTextures.noise(),
                view.x(), view.y(), view.width(), view.height(), u0, v0, u1, v1, params);
    }

    private void buildMask(MapLevel level, View view, double maskU, double maskV,
                           double blocksPerPixel, int cascadeFloor, boolean fast) {
        if (maskTexture == null) {
            maskTexture = MapTexture.create("selvevel fog mask", MASK, 1);
        }

        int lod = lodFor(level, view);
        boolean rounded = MapStyle.get().roundedFog() && view.layer() == Integer.MIN_VALUE
                && blocksPerPixel < 16;
        MaskInputs inputs = new MaskInputs(level.coverageVersion(), view.layer(), lod, maskU, maskV,
                blocksPerPixel, rounded, cascadeFloor, fast);
        // The level is compared by identity as well, because another level can report equal
        // inputs, coverage version included.
        if (maskLevel.get() == level && inputs.equals(maskInputs)) return;  // nothing changed, keep the old mask
        maskInputs = inputs;
        maskLevel = new WeakReference<>(level);

        double tileSpan = Projection.TILE_UNITS * (1 << lod);
        // A tile side holds 64 coverage cells.
        double blockPerCell = tileSpan / Projection.COVERAGE_CELLS;   // 2 at LOD 0
        int lastTu = Integer.MIN_VALUE;
        int lastTv = Integer.MIN_VALUE;
        MapTile lastTile = null;

        for (int py = 0; py < MASK; py++) {
            double pixelV = maskV + (py + 0.5) * blocksPerPixel;
            int tv = (int) Math.floor(pixelV / tileSpan);
            // min(63) keeps a pixel centre that rounds onto the tile's far edge inside the last
            // cell.
            int row = Math.min(63, (int) ((pixelV - tv * tileSpan) / blockPerCell));
            for (int px = 0; px < MASK; px++) {
                double pixelU = maskU + (px + 0.5) * blocksPerPixel;
                int tu = (int) Math.floor(pixelU / tileSpan);
                // Neighbouring pixels mostly share a tile, so peek() runs only when the tile
                // changes. The cached tile carries across rows too.
                if (tu != lastTu || tv != lastTv) {
                    lastTile = level.peek(new TileKey(view.layer(), tu, tv, lod));
                    lastTu = tu;
                    lastTv = tv;
                }
                float cov = 0f;
                // Pixels over absent tiles, or over tiles without coverage yet, count as unknown
                // (0).
                if (lastTile != null && lastTile.hasCoverage()) {
                    int col = Math.min(63, (int) ((pixelU - tu * tileSpan) / blockPerCell));
                    cov = lastTile.coverage(col, row);    // the cell under this pixel
                }
                // coverage in the low byte, alpha opaque; the reach marks are added below
                maskPixels[py * MASK + px] = 0xFF000000 | Math.round(cov * 255f);
            }
        }

        // roundOff must run before markReach, because it rewrites each pixel to alpha plus
        // coverage and would wipe the green and blue marks. Its radius is 10 units in mask pixels,
        // at least 1, e.g. 5 at 2 units per pixel.
        if (rounded) roundOff(Math.max(1, (int) Math.round(10 / blocksPerPixel)));
        markReach(fogReach(blocksPerPixel, view.layer() != Integer.MIN_VALUE,
                fast, cascadeFloor));
        maskTexture.write(0, 0, 0, MASK, maskPixels);
    }

    /**
     * The fog's sampling reach around a pixel, in mask pixels:
     * {left, right, up, down}. Too large only costs a few texels of
     * unnecessary evaluation; too small gives wrong pixels. Fast fog has no
     * light offset, so its reach is just the blur plus the layer shift.
     */
    private static int[] fogReach(double blocksPerPixel, boolean cave, boolean fast, int cascadeFloor) {
        // E.g. surface, not fast, 2 units per pixel, step 0. Blur is 16.8 units, giving 15.96 px;
        // shift is 3.2 px; light is 9 px. The reach is {18, 18, 18, 21}.
        double depth = cave ? 4.0 : 10.0;
        double blurBlocks = cave ? 2.5 : 7.0;
        // Only the surface blur (7) reaches 5, so cave blur is never widened.
        if (blurBlocks >= 5 && !fast) blurBlocks *= 2.4;
        double blurPx = 1.9 * Math.max(blurBlocks / blocksPerPixel, 1.0);
        double shiftPx = depth * 0.643 / blocksPerPixel;
        double lightPx = fast ? 0.0 : 9.0 * (1 << (cascadeFloor + 1)) / blocksPerPixel;
        double slack = 1.5;
        return new int[] { (int) Math.ceil(Math.max(blurPx, lightPx) + slack), (int) Math.ceil(blurPx + slack),
                (int) Math.ceil(Math.max(blurPx, lightPx * 0.4) + slack), (int) Math.ceil(blurPx + shiftPx + slack) };
    }

    /**
     * One row and column larger than the mask. Row 0 and column 0 are never written and stay zero,
     * so every window sum uses the same four-corner formula.
     */
    private final int[] notKnownCounts = new int[(MASK + 1) * (MASK + 1)];
    private final int[] notUnknownCounts = new int[(MASK + 1) * (MASK + 1)];

    private void markReach(int[] reach) {

        int stride = (MASK + 1);

        int[] notKnownCounts = this.notKnownCounts;
        int[] notUnknownCounts = this.notUnknownCounts;

        // summed-area tables of the pixels that are not fully known / not fully unknown
        for (int y = 0; y < MASK; y++) {
            int notKnown = 0;
            int notUnknown = 0;

            for (int x = 0; x < MASK; x++) {
                int known = maskPixels[y * MASK + x] & 0xFF;
                notKnown += known == 0xFF ? 0 : 1;
                notUnknown += known == 0 ? 0 : 1;
                // Each entry is the entry above plus this row's running count up to x.
                notKnownCounts[(y + 1) * stride + (x + 1)] = notKnownCounts[y * stride + (x + 1)] + notKnown;
                notUnknownCounts[(y + 1) * stride + (x + 1)] = notUnknownCounts[y * stride + (x + 1)] + notUnknown;
            }
        }

        for (int y = 0; y < MASK; y++) {
            // The window spans reach[2] up, reach[3] down, reach[0] left and reach[1] right,
            // clamped to the mask. The +1 turns the last included index into the table's exclusive
            // corner.
            int y0 = Math.max(0, y - reach[2]);
            int y1 = Math.min(MASK - 1, y + reach[3]) + 1;
            for (int x = 0; x < MASK; x++) {
                int x0 = Math.max(0, x - reach[0]);
                int x1 = Math.min(MASK - 1, x + reach[1]) + 1;

                int rectYX = (y1) * stride + (x1);
                int ry0x = (y0) * stride + (x1);
                int rx0y = (y1) * stride + (x0);
                int rx0y0 = (y0) * stride + (x0);

                int unknownTerrain = notKnownCounts[rectYX] - notKnownCounts[ry0x] -
                                     notKnownCounts[rx0y] + notKnownCounts[rx0y0];

                int knownTerrain = notUnknownCounts[rectYX] - notUnknownCounts[ry0x] -
                                   notUnknownCounts[rx0y] + notUnknownCounts[rx0y0];

                // Green (bits 8-15) when every pixel in the window is fully known, blue (bits
                // 16-23) when every one is 0. A mixed window gets neither.
                if (unknownTerrain == 0) {
                    maskPixels[y * MASK + x] |= 0b1111_1111_0000_0000;
                } else if (knownTerrain == 0) {
                    maskPixels[y * MASK + x] |= 0b1111_1111_0000_0000_0000_0000;
                }
            }
        }
    }

    // scratch for the two-pass blur (rows, then columns)
    private final float[] blurA = new float[MASK * MASK];
    private final float[] blurB = new float[MASK * MASK];

    /**
     * Rounds off the mask coverage: blurs it with repeated box blurs over
     * {@code radius} mask pixels, remaps the result through a smoothstep
     * around 0.5, and never raises a pixel's coverage.
     */
    private void roundOff(int radius) {
        for (int i = 0; i < maskPixels.length; i++) {
            blurA[i] = (maskPixels[i] & 0xFF) / 255f;   // coverage only
        }

        // Two box passes per axis give a triangle-shaped kernel of 4*radius+1 taps instead of a
        // flat one.
        for (int i = 0; i < 2; i++) {
            boxBlur(blurA, blurB, radius, true);    // rows:    blurA -> blurB
            boxBlur(blurB, blurA, radius, false);   // columns: blurB -> blurA
        }

        // smoothstep around 0.5, capped by the original coverage
        for (int i = 0; i < maskPixels.length; i++) {
            // Blurred 0.5 or less maps to 0, and 0.85 or more maps to 1. E.g. 0.675 gives t = 0.5
            // and a result of 0.5, about 128.
            float t = Math.max(0f, Math.min(1f, (blurA[i] - 0.5f) / 0.35f));
            float smooth = (t * t * (3 - 2 * t));
            // The min keeps the rounding from raising coverage, so it only eats into corners and
            // edges.
            int known = Math.min(maskPixels[i] & 0xFF, Math.round(smooth * 255));
            maskPixels[i] = 0b1111_1111_0000_0000_0000_0000_0000_0000 | known;
        }
    }

    private static void boxBlur(float[] from, float[] to, int radius, boolean horizontal) {
        float scale = 1f / (2 * radius + 1);
        for (int line = 0; line < MASK; line++) {
            float sum = 0;
            // clamp-to-edge window, primed with the 2*radius+1 taps around the first pixel
            for (int k = -radius; k <= radius; k++) {
                // Indices clamp to the edge, so the edge pixel stands in for the taps that fall
                // outside the mask.
                sum += from[index(line, Math.max(0, Math.min(MASK - 1, k)), horizontal)];
            }
            for (int k = 0; k < MASK; k++) {
                to[index(line, k, horizontal)] = sum * scale;
                // Sliding window: after writing k, the tap entering at k+radius+1 is added and the
                // one leaving at k-radius is dropped, both clamped like the priming.
                int add = Math.min(MASK - 1, k + radius + 1);
                int drop = Math.max(0, k - radius);
                sum += from[index(line, add, horizontal)] - from[index(line, drop, horizontal)];
            }
        }
    }

    private static int index(int line, int k, boolean horizontal) {
        // Horizontal: line is a row and k a column. Vertical: the reverse.
        return horizontal ? line * MASK + k : k * MASK + line;
    }

    /** Drops the GPU resources. The view stays usable: next draw recreates them. */
    public void close() {
        if (maskTexture != null) {
            maskTexture.close();
            maskTexture = null;
        }
        // Clearing the inputs forces a full rebuild into the new texture that the next draw
        // creates.
        maskInputs = null;
    }
}

package dev.selvevel.bake;

import dev.selvevel.Selvevel;
import dev.selvevel.MapStyle;
import dev.selvevel.Projection;
import dev.selvevel.data.ChunkSnapshot;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Renders one {@link TileKey} from a {@link ChunkSource} by ray-tracing down the projection's fixed
 * view direction.
 *
 * <p>Each pixel is traced several times using a rotated-grid supersample pattern. The traces share the
 * projected direction and only differ by a small jitter of the sun direction, which softens shadow edges.
 * Each sample records both its colour and ray depth; depth breaks are then used to draw 1px outlines.
 */
public final class TileBaker {

    /**
     * The four offsets each fall in a different quarter row and quarter column of the pixel. The
     * sample index also selects SUN_JITTER, so both tables must keep the same length; FAST_SAMPLES
     * uses entry 0.
     */
    private static final double[][] SAMPLES = {{0.375, 0.125}, {0.875, 0.375}, {0.125, 0.625}, {0.625, 0.875}};
    // One sample per pixel - the cheap mode
    private static final double[][] FAST_SAMPLES = {{0.5, 0.5}};

    private static volatile boolean fast;

    /** The speed mode: one sample per pixel instead of four. */
    public static boolean fast() {
        return fast;
    }

    public static void setFast(boolean value) {
        fast = value;
    }

    private static final double SUN_AZIMUTH_X = -0.878; // horizontal sun direction
    private static final double SUN_AZIMUTH_Z = 0.479;
    // Per-sample offsets of the sun direction, softening shadow edges
    private static final double[][] SUN_JITTER = {{0.03, 0, -0.02}, {-0.02, 0, 0.03}, {0.02, 0, 0.02}, {-0.03, 0, -0.03}};

    // Sky openness rays: two staggered rings of six plus the zenith, each weighted by its elevation
    private static final double[][] SKY_RAYS;
    private static final double[] SKY_WEIGHTS;
    public static final int SKY_REACH = 12;
    static {
        int ring = 6;
        SKY_RAYS = new double[ring * 2 + 1][];
        SKY_WEIGHTS = new double[ring * 2 + 1];
        double[] elevations = {Math.toRadians(25), Math.toRadians(55)};
        for (int r = 0; r < 2; r++) {
            for (int i = 0; i < ring; i++) {
                double azimuth = (i + r * 0.5) * 2 * Math.PI / ring; // the two rings staggered half a step apart
                double e = elevations[r];
                SKY_RAYS[r * ring + i] = new double[] {Math.cos(e) * Math.cos(azimuth), Math.sin(e), Math.cos(e) * Math.sin(azimuth)};
                SKY_WEIGHTS[r * ring + i] = Math.sin(e); // hemisphere projection factor
            }
        }
        SKY_RAYS[ring * 2] = new double[] {0, 1, 0};
        SKY_WEIGHTS[ring * 2] = 1.5;
    }

    // Brightness ramp for corner ambient occlusion
    private static final float[] AO_LEVELS = {0.6f, 0.74f, 0.87f, 1f};
    // Outline threshold in view-depth units
    private static final float OUTLINE_DEPTH = 1.5f;

    /** Cave tiles look this many blocks down from the slice's top face. */
    public static final int CAVE_DEPTH = 48;

    private static final int SHADOW_STEPS = 96;
    public static final double SHADOW_DISTANCE = 40;
    // Lateral/up reach of the sun-shadow rays
    public static final int SHADOW_REACH_X = (int) Math.ceil(SHADOW_DISTANCE * Math.cos(Math.toRadians(25)) * -SUN_AZIMUTH_X) + 1;
    public static final int SHADOW_REACH_Z = (int) Math.ceil(SHADOW_DISTANCE * Math.cos(Math.toRadians(25)) * SUN_AZIMUTH_Z) + 1;
    public static final int SHADOW_REACH_Y = (int) Math.ceil(SHADOW_DISTANCE * Math.sin(Math.toRadians(60))) + 1;

    private static final float[] SRGB_TO_LINEAR = new float[256];
    /**
     * 4096 linear steps instead of 256 keep dark values, which sRGB spreads widely, from banding.
     * Example: linear 0.25 is index 1023, stored as 137.
     */
    private static final int[] LINEAR_TO_SRGB = new int[4096];

    static {
        for (int i = 0; i < 256; i++) {
            double v = i / 255.0;
            SRGB_TO_LINEAR[i] = (float) (v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        for (int i = 0; i < 4096; i++) {
            double v = i / 4095.0;
            double s = v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1 / 2.4) - 0.055;
            LINEAR_TO_SRGB[i] = (int) Math.round(Math.max(0, Math.min(1, s)) * 255);
        }
    }

    private final TileKey key;
    private final BlockLooks looks;
    private final VoxelReader reader;
    private final boolean cave;
    /** A dimension with a roof: rays start below the roof and surfaces are lit by block and sky light,
     *  exactly as for caves. */
    private final boolean roofed;
    /** Surfaces shade by block + sky light (cave or roofed) instead of by the sun. */
    private final boolean lit;
    private final int startY;
    private final int limitY;
    /** The highest block top around the tile's columns - where surface rays start */
    private final int topY;
    /** Like topY, but reaching further north: shadow and sky rays at or above it cannot be blocked */
    private final int rayTop;
    /** Fog-of-war mode: hidden blocks render as void */
    private final boolean fogOfWar;
    /** Post-shade overlay flags for surface hits (chunk-grid lines, slime chunks, spawn spots); null = none. */
    private final @Nullable Overlays overlays;
    // One slime check per chunk per tile
    private final Map<Long, Boolean> slimeChunks = new HashMap<>();
    private final ChunkSource source;
    /** Captured once per tile: a mid-render slider change neither races nor flickers */
    private final MapStyle style;
    private final double sin;
    private final double cos;
    private final double sunX;
    private final double sunY;
    private final double sunZ;
    /** Sky openness per block corner, memoised for the bake */
    private final Long2FloatOpenHashMap skyAtCorner = new Long2FloatOpenHashMap();

    /** Last trace's outputs. Deliberately fields, not a return value, to avoid an allocation per trace:
     *  the linear-space colour plus its depth. */
    private float outR, outG, outB, outDepth;
    /** The current trace hit a solid block; valid after trace(). */
    private boolean hitSolid;
    /** The current trace entered its terminal block through the top face; valid after trace(). */
    private boolean hitTop;
    // The current trace's terminal block (trace() fills these alongside the outputs)
    private int hitId, hitX, hitY, hitZ;
    /** Fractional position within the hit block face; valid for the last trace(). */
    private double hitFx, hitFz;
    /** Depth of the ray origin at the tile's top edge, so depths are relative to the tile. */
    private final double depthOrigin;

    private float albedoR, albedoG, albedoB;

    private TileBaker(TileKey key, ChunkSource source, BlockLooks looks, boolean fog, @Nullable Overlays overlays) {
        this.key = key;
        this.overlays = overlays;
        this.looks = looks;
        reader = new VoxelReader(source, looks.kind);
        cave = key.isCave();
        // A roof is any value other than Integer.MIN_VALUE; caves never count as roofed.
        roofed = !cave && source.roof() != ChunkSource.NO_ROOF;
        lit = cave || roofed;
        this.source = source;
        // Fog of war applies only to cave and roofed rendering.
        fogOfWar = lit && fog;
        style = MapStyle.get();
        double elevation = Math.toRadians(style.sunElevation());
        sunX = Math.cos(elevation) * SUN_AZIMUTH_X;
        sunY = Math.sin(elevation);
        sunZ = Math.cos(elevation) * SUN_AZIMUTH_Z;
        sin = Projection.sin();
        cos = Projection.cos();
        topY = localTop(key, source, 0);
        // Widens the search SKY_REACH blocks north for the sky rays.
        rayTop = localTop(key, source, SKY_REACH);
        startY = cave
                ? Math.min(key.layer(), source.maxY())         // caves start at the slice's own top face
                : roofed ? Math.min(source.roof(), source.maxY()) : topY;  // under the roof, else the tile's top
        // The origin z for v = minV on the startY plane, from v = z × sin - y × cos; depthOrigin
        // is the depth at that point.
        double originZ = (key.minV() + startY * cos) / sin;
        depthOrigin = -(sin * startY + cos * originZ);
        // Caves look at most CAVE_DEPTH blocks below startY and never below the world's minimum.
        // If startY is at or below limitY, bakePixels leaves everything transparent.
        limitY = cave ? Math.max(source.minY(), startY - CAVE_DEPTH) : source.minY();
    }

    /** The highest block top among the chunks the tile's rays can reach (widened {@code moreNorth} blocks
     *  to the north), capped by the world's own top height; the cap itself if no chunk is known. */
    static int localTop(TileKey key, ChunkSource source, int moreNorth) {
        int globalTop = Math.min(source.maxY(), source.topY());
        double minU = key.minU();
        double minV = key.minV();
        int x0 = Math.floorDiv((int) Math.floor(minU) - 1, 16);
        int x1 = Math.floorDiv((int) Math.ceil(minU + Projection.TILE_UNITS) + SHADOW_REACH_X + 1, 16);
        int z0 = Math.floorDiv((int) Math.floor(Projection.zAt(minV, source.minY())) - 1 - moreNorth, 16);
        int z1 = Math.floorDiv((int) Math.ceil(Projection.zAt(minV + Projection.TILE_UNITS, globalTop)) + SHADOW_REACH_Z + 1, 16);
        int top = Integer.MIN_VALUE;
        for (int cx = x0 - 2; cx <= x1; cx++) {
            for (int cz = z0; cz <= z1 + 1; cz++) {
                ChunkSnapshot chunk = source.chunk(cx, cz);
                // maxY + 1 is the top surface of the chunk's highest block. Chunks with no blocks
                // (maxY MIN_VALUE) and unknown chunks are skipped.
                if (chunk != null && chunk.maxY != Integer.MIN_VALUE) top = Math.max(top, chunk.maxY + 1);
            }
        }
        // With no known chunk the cap is returned, so rays then start at the world's top.
        return top == Integer.MIN_VALUE ? globalTop : Math.min(globalTop, top);
    }

    public static TileImage bake(TileKey key, ChunkSource source, BlockLooks looks, @Nullable BitSet changed, boolean fogOfWar) {
        return bake(key, source, looks, changed, fogOfWar, null);
    }

    /**
     * Bakes the tile. Incremental rebakes ({@code changed} non-null) re-render only the marked 32x32
     * patches. Where {@code saved} - the previous pixels - is given, every pixel keeps the saved one if
     * that is more opaque than the new one.
     */
    public static TileImage bake(TileKey key, ChunkSource source, BlockLooks looks, @Nullable BitSet changed, boolean fogOfWar, int @Nullable [] saved) {
        return bake(key, source, looks, changed, fogOfWar, saved, null);
    }

    /** As above, also capturing {@code overlays} flags per pixel. */
    public static TileImage bake(TileKey key, ChunkSource source, BlockLooks looks, @Nullable BitSet changed, boolean fogOfWar, int @Nullable [] saved, @Nullable Overlays overlays) {
        TileBaker baker = new TileBaker(key, source, looks, fogOfWar, overlays);
        int size = Projection.TILE_PIXELS;
        if (changed == null) {
            int[] pixels = new int[size * size];
            byte[] info = overlays == null ? null : new byte[size * size];
            baker.bakePixels(0, 0, size, size, pixels, info);
            merge(pixels, saved, 0, 0, size);
            return TileImage.full(key, Mipmaps.build(pixels, size), coverage(pixels, size, size), info);
        }
        int perRow = size / TileImage.BLOCK;
        var patches = new ArrayList<TileImage.Patch>();
        for (int i = changed.nextSetBit(0); i >= 0; i = changed.nextSetBit(i + 1)) {
            // Bits index 32x32 patches row-major, 16 per row. Bit 35 is patch (3, 2), covering
            // pixels x 96..127 and y 64..95.
            int bx = i % perRow;
            int by = i / perRow;
            int[] pixels = new int[TileImage.BLOCK * TileImage.BLOCK];
            byte[] info = overlays == null ? null : new byte[TileImage.BLOCK * TileImage.BLOCK];
            baker.bakePixels(bx * TileImage.BLOCK, by * TileImage.BLOCK, TileImage.BLOCK, TileImage.BLOCK, pixels, info);
            merge(pixels, saved, bx * TileImage.BLOCK, by * TileImage.BLOCK, TileImage.BLOCK);
            patches.add(new TileImage.Patch(bx, by, Mipmaps.build(pixels, TileImage.BLOCK), coverage(pixels, TileImage.BLOCK, TileImage.BLOCK), info));
        }
        if (VoxelReader.DEBUG && !baker.reader.missing.isEmpty()) {
            var sb = new StringBuilder();
            for (long m : baker.reader.missing) {
                // Missing-chunk keys hold cx in the high 32 bits and cz in the low 32.
                int cx = (int) (m >> 32);
                int cz = (int) m;
                sb.append(' ').append(cx).append(',').append(cz).append(source.chunk(cx, cz) == null ? "(still missing)" : "(present now)");
            }
            Selvevel.LOGGER.info("Partial bake of {} ({} blocks) hit unknown chunks:{}", key, changed.cardinality(), sb);
        }
        return TileImage.partial(key, patches);
    }

    /** Wraps already baked pixels of a whole tile into an image. */
    public static TileImage image(TileKey key, int[] pixels) {
        int size = Projection.TILE_PIXELS;
        return TileImage.full(key, Mipmaps.build(pixels, size), coverage(pixels, size, size));
    }

    private static void merge(int[] pixels, int @Nullable [] saved, int px0, int py0, int edge) {
        if (saved == null) return;
        int size = Projection.TILE_PIXELS;
        for (int y = 0; y < edge; y++) {
            for (int x = 0; x < edge; x++) {
                int i = y * edge + x;
                int old = saved[(py0 + y) * size + px0 + x];
                // Compares alpha only: an older pixel with higher coverage wins whole, colour
                // included.
                if (old >>> 24 > pixels[i] >>> 24) pixels[i] = old;
            }
        }
    }

    private void bakePixels(int px0, int py0, int width, int height, int[] out, byte @Nullable [] info) {
        if (startY <= limitY) return; // nothing to trace: all void, stays transparent
        boolean outline = style.outline() > 0;
        // With outlines on, one extra ring of pixels is traced around the area so that edge pixels
        // have neighbours across patch and tile borders. The ring is dropped when copying into
        // out.
        int border = outline ? 1 : 0;
        int w = width + 2 * border;
        int h = height + 2 * border;
        int[] pixels = border == 0 ? out : new int[w * h];
        float[] depth = border == 0 ? null : new float[w * h];
        double minU = key.minU();
        double minV = key.minV();
        // 512 pixels at 0.25 units each cover 128 units, the tile span localTop assumes.
        double unitsPerPixel = 0.25;
        // Read once per call, so a mode change mid-bake takes effect on the next patch or tile.
        double[][] samples = fast ? FAST_SAMPLES : SAMPLES;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0;
                float g = 0;
                float b = 0;
                float d = 0;
                int known = 0;
                for (int s = 0; s < samples.length; s++) {
                    double u = minU + (px0 + x - border + samples[s][0]) * unitsPerPixel;
                    double v = minV + (py0 + y - border + samples[s][1]) * unitsPerPixel;
                    if (trace(u, v, s)) {
                        // Overlay flags come from the first sample only, and only for solid hits
                        // inside the area, never the outline ring.
                        if (s == 0 && info != null && hitSolid) {
                            int ix = x - border;
                            int iy = y - border;
                            if (ix >= 0 && iy >= 0 && ix < width && iy < height) info[iy * width + ix] = (byte) overlayBits();
                        }
                        r += outR;
                        g += outG;
                        b += outB;
                        d += outDepth;
                        known++;
                    }
                }
                if (known > 0) {
                    // Alpha counts the samples that reached a known block: 3 of 4 gives 191, and
                    // with none the pixel stays 0.
                    pixels[y * w + x] = abgr(r / known, g / known, b / known, known * 255 / samples.length);
                }
                if (depth != null) depth[y * w + x] = known > 0 ? d / known : Float.NaN;
            }
        }
        if (border == 0) return;
        float keep = 1 - style.outline();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y + 1) * w + x + 1;
                int pixel = pixels[i];
                float here = depth[i];
                if (pixel != 0 && (nearer(depth[i - 1], here) || nearer(depth[i + 1], here)
                        || nearer(depth[i - w], here) || nearer(depth[i + w], here))) {
                    pixel = darken(pixel, keep);
                }
                out[y * width + x] = pixel;
            }
        }
    }

    /**
     * Called only when info is non-null, which bake allocates only when overlays is given, so
     * overlays is set here.
     */
    private int overlayBits() {
        int bits = 0;
        // Chunk-grid lines along the west and north chunk edges, a quarter pixel wide
        if ((hitX & 15) == 0 && hitFx < 0.25) bits |= Overlays.CHUNK_WEST;
        // The x line is 0.25 blocks, which is 0.25 units. In z, v changes by sin per block, so
        // 1/(4 sin) blocks spans the same 0.25 units; with sin 0.8 that is 0.3125. Only top faces
        // get the z line.
        if (hitTop && (hitZ & 15) == 0 && hitFz < 1 / (4 * sin)) bits |= Overlays.CHUNK_NORTH;

        Long seed = overlays.slimeSeed();
        if (seed != null) {
            int cx = hitX >> 4;
            int cz = hitZ >> 4;
            // The key packs cx high and cz low, so each chunk's slime test runs once per tile.
            if (slimeChunks.computeIfAbsent(((long) cx << 32) | (cz & 0xffffffffL), k -> Overlays.slimeChunk(seed, cx, cz))) {
                bits |= Overlays.SLIME;
            }
        }

        // Only the middle 0.4 of a top face is marked. Both blocks above must be known, passable
        // and without block light; sky light of 7 or below picks bit 16 over 8.
        if (overlays.spawnSpots() && hitTop && looks.spawnOn[hitId]
                && hitFx >= 0.3 && hitFx < 0.7 && hitFz >= 0.3 && hitFz < 0.7) {
            int feet = reader.state(hitX, hitY + 1, hitZ);
            int head = reader.state(hitX, hitY + 2, hitZ);
            if (feet != VoxelReader.UNKNOWN && head != VoxelReader.UNKNOWN && looks.spawnIn[feet] && looks.spawnIn[head]
                    && reader.blockLight(hitX, hitY + 1, hitZ) == 0) {
                bits |= reader.skyLight(hitX, hitY + 1, hitZ) <= Overlays.DAYLIGHT_SPAWN_LIMIT ? Overlays.SPAWN_ANY_TIME : Overlays.SPAWN_AT_NIGHT;
            }
        }
        return bits;
    }

    private static boolean nearer(float neighbour, float here) {
        // True when the neighbour is more than 1.5 depth units nearer, so only the far side of a
        // depth break darkens. A NaN depth (no known sample) compares false and never draws an
        // outline.
        return here - neighbour > OUTLINE_DEPTH;
    }

    private static int darken(int abgr, float keep) {
        int r = Math.round((abgr & 255) * keep);
        int g = Math.round((abgr >> 8 & 255) * keep);
        int b = Math.round((abgr >> 16 & 255) * keep);
        return (abgr & 0xff000000) | (b << 16) | (g << 8) | r;
    }

    /** Returns whether the ray reached any known terminal; on success {@code outR..outB} hold the
     *  linear-space shaded colour (water composited over the bed) and {@code outDepth} its depth. */
    private boolean trace(double u, double v, int sample) {
        double sin = this.sin;
        double cos = this.cos;
        int x = (int) Math.floor(u);
        double fx = u - x;
        double y0 = startY;
        // Example: with sin = cos ≈ 0.707, v 0 and startY 64, the ray starts at z 64.
        double z0 = (v + y0 * cos) / sin; // sample position on the tile's top plane
        int by = startY - 1;
        int bz = (int) Math.floor(z0);
        // startY - by is 1 here, so the first y boundary lies at t = 1/sin.
        double tMaxY = (y0 - by) / sin; // first y boundary
        double tMaxZ = (z0 - bz) / cos; // first z boundary
        double tDeltaY = 1 / sin;
        double tDeltaZ = 1 / cos;

        double t = 0;
        boolean enteredTop = true;

        // In lit worlds rays start inside rock, below the slice top or the roof. Solid blocks are
        // walked through until the first non-solid block, and only that block is classified.
        boolean skippingRock = lit;  // skip solid rock down to the first open block
        hitSolid = false;
        float overR = 0;
        float overG = 0;
        float overB = 0; // composite of passed-through transparent blocks
        float through = 1;
        int waterId = -1; // first water block, for blending over whatever lies beneath
        double waterT = 0;
        int waterBy = 0;
        int waterBz = 0;

        while (by >= limitY) {
            if (skippingRock) {
                int solid = reader.solid(x, by, bz);
                // An unknown block anywhere on the ray drops this sample, which lowers the pixel's
                // alpha instead of guessing a colour.
                if (solid == VoxelReader.UNKNOWN) return false;
                if (solid == 1) {
                    // Ties step in z, the same rule the main stepping below uses; the two copies
                    // must agree.
                    if (tMaxY < tMaxZ) {
                        by--;
                        t = tMaxY;
                        tMaxY += tDeltaY;
                        enteredTop = true;
                    } else {
                        bz--;
                        t = tMaxZ;
                        tMaxZ += tDeltaZ;
                        enteredTop = false;
                    }
                    continue;
                }
                skippingRock = false;
            }
            int id = reader.state(x, by, bz);
            if (id == VoxelReader.UNKNOWN) return false;
            byte kind = looks.kind[id];
            if (kind == BlockLooks.SOLID || kind == BlockLooks.LAVA) {
                // An unseen block with an unseen front renders as void under fog of war
                if (fogOfWar && !source.isSeen(x, by, bz) && (enteredTop ? !source.isSeen(x, by + 1, bz) : !source.isSeen(x, by, bz + 1))) return false;
                double hitY = y0 - t * sin;
                double hitZ = z0 - t * cos;
                hitSolid = kind == BlockLooks.SOLID;
                hitId = id;
                hitTop = enteredTop;
                hitX = x;
                this.hitY = by;
                this.hitZ = bz;
                hitFx = fx;
                hitFz = hitZ - bz;
                // Along a ray y falls by sin and z by cos per unit t, so -(sin*y + cos*z) grows by
                // sin² + cos² = 1 per unit t. The depth is therefore the ray parameter plus the
                // ray's start offset, measured from the tile origin.
                outDepth = (float) (-(sin * hitY + cos * hitZ) - depthOrigin);
                shade(id, x, by, bz, fx, hitY, hitZ, enteredTop, sample);
                if (through < 1) { // the shade is linear: attenuate its light, then add the over-composite
                    // shade() left albedoR..B holding the face's adjusted albedo, so this ratio
                    // recovers the light factor it applied. The 0.05 floor keeps near-black
                    // surfaces from inflating the tinted layers.
                    float light = luminance(outR, outG, outB) / Math.max(0.05f, luminance(albedoR, albedoG, albedoB));
                    outR = outR * through + overR * light;
                    outG = outG * through + overG * light;
                    outB = outB * through + overB * light;
                }
                if (waterId >= 0) {
                    mixWater(waterId, x, waterBy, waterBz, u, z0, waterT, t, sample);
                }
                return true;
            }
            // Only the first water block is kept, so water depth is measured from where the ray
            // first entered water.
            if (kind == BlockLooks.WATER && waterId < 0) {
                waterId = id;
                waterT = t;
                waterBy = by;
                waterBz = bz;
            } else if (kind == BlockLooks.GLASS || kind == BlockLooks.PLANT) {
                // Transparent blocks: let part of the light through and tint the rest
                float w = kind == BlockLooks.PLANT ? 0.4f : 0.25f;
                albedo(id, x, bz, true);
                overR += through * w * albedoR;
                overG += through * w * albedoG;
                overB += through * w * albedoB;
                // Each layer passes 1 - w of the light. Two kind 4 layers leave 0.75 × 0.75 =
                // 0.5625, and a kind 5 layer after them leaves 0.3375.
                through *= 1 - w;
            }
            if (tMaxY < tMaxZ) {
                by--;
                t = tMaxY;
                tMaxY += tDeltaY;
                enteredTop = true;
            } else {
                bz--;
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                enteredTop = false;
            }
        }
        // Under fog, a column that stayed rock, a column with no water, or unseen water all stay
        // transparent.
        if (fogOfWar && (skippingRock || waterId < 0 || !source.isSeen(x, waterBy, waterBz))) return false;
        outDepth = (float) (-(sin * (y0 - t * sin) + cos * (z0 - t * cos)) - depthOrigin);
        if (skippingRock) {
            outR = 0.0065f;
            outG = 0.0068f;
            outB = 0.0085f;
        } else if (waterId >= 0) { // water with no bed within reach
            outR = 0;
            outG = 0;
            outB = 0;
            // Water with no bed in reach is blended as if 64 blocks deep, which gives full 0.94
            // opacity or the deepest clear-water colour.
            mixWater(waterId, x, waterBy, waterBz, u, z0, waterT, waterT + 64, sample);
        } else {
            outR = 0.01f;
            outG = 0.01f;
            outB = 0.015f;
        }
        return true;
    }

    /**
     * The albedo of a block face in linear RGB: the face colour blended with its tinted colour times the
     * biome/constant tint, leaving {@link #albedoR}/{@code G}/{@code B}.
     */
    private void albedo(int id, int x, int z, boolean top) {
        BlockLooks l = looks;
        int base = top ? l.top[id] : l.side[id];
        int tinted = top ? l.topTinted[id] : l.sideTinted[id];
        float w = top ? l.topTintWeight[id] : l.sideTintWeight[id];
        int tint = tint(id, x, z);
        float bw = 1 - w;
        albedoR = SRGB_TO_LINEAR[base >> 16 & 255] * bw + SRGB_TO_LINEAR[tinted >> 16 & 255] * SRGB_TO_LINEAR[tint >> 16 & 255] * w;
        albedoG = SRGB_TO_LINEAR[base >> 8 & 255] * bw + SRGB_TO_LINEAR[tinted >> 8 & 255] * SRGB_TO_LINEAR[tint >> 8 & 255] * w;
        albedoB = SRGB_TO_LINEAR[base & 255] * bw + SRGB_TO_LINEAR[tinted & 255] * SRGB_TO_LINEAR[tint & 255] * w;
    }

    private int tint(int id, int x, int z) {
        byte kind = looks.tint[id];
        if (kind == BlockLooks.TINT_NONE) {
            int constant = looks.constantTint[id];
            return constant < 0 ? 0xffffff : constant;
        }
        ChunkSnapshot snapshot = reader.snapshot(x, z);
        if (snapshot == null) return 0xffffff;
        int i = (z & 15) << 4 | x & 15;
        ChunkSnapshot.Tints tints = BiomeTints.of(snapshot);
        return switch (kind) {
            case BlockLooks.TINT_GRASS -> tints.grass()[i];
            case BlockLooks.TINT_FOLIAGE -> tints.foliage()[i];
            case BlockLooks.TINT_DRY_FOLIAGE -> tints.dryFoliage()[i];
            case BlockLooks.TINT_WATER -> tints.water()[i];
            default -> 0xffffff;
        };
    }

    /** Shades a surface hit into {@code outR..outB}: face albedo times the light, either sun and sky
     *  or, for lit worlds, block and sky light. */
    private void shade(int id, int x, int by, int bz, double fx, double hitY, double hitZ, boolean top, int sample) {
        albedo(id, x, bz, top);
        // Per-block brightness variation, hashed so rebakes agree
        float variation = style.blockVariation();
        if (variation > 0) {
            // Example: variation 0.1 scales the albedo by between 0.9 and 1.1.
            float nudge = 1 + variation * blockNoise(x, by, bz);
            albedoR *= nudge;
            albedoG *= nudge;
            albedoB *= nudge;
        }

        // The block in front of the visible face
        int frontY = top ? by + 1 : by;
        int frontZ = top ? bz : bz + 1;
        // Ambient occlusion is sampled around the block in front of the face. The south face
        // passes its height measured upward from the bottom edge.
        float ao = top ? ambientOcclusionTop(x, by + 1, bz, fx, hitZ - bz) : ambientOcclusionSouth(x, by, bz + 1, fx, hitY - by);
        float emission = looks.emission[id] / 15f;
        float lr;
        float lg;
        float lb;
        if (looks.kind[id] == BlockLooks.LAVA) {
            // Green is scaled by the square, so the noise shifts the hue as well as the
            // brightness.
            float crust = 1 + 0.3f * blockNoise(x, by, bz);
            albedoR *= crust;
            albedoG *= crust * crust;
            albedoB *= crust;
        }

        if (lit) {
            // Light from the block in front of the face: warm block light, cool sky light over a base
            int skyLight = reader.skyLight(x, frontY, frontZ);
            float bl = reader.blockLight(x, frontY, frontZ) / 15f;
            float sl = skyLight / 15f * 0.8f;
            float warm = (float) Math.pow(bl, 1.5);
            float cool = (float) Math.pow(sl, 1.5);
            float base = 0.42f;
            lr = (base * 0.92f + warm * 0.90f + cool * 0.60f) * ao;
            lg = (base * 0.96f + warm * 0.75f + cool * 0.65f) * ao;
            lb = (base * 1.08f + warm * 0.50f + cool * 0.75f) * ao;
            if (cave) { // darken with depth below the slice's top, at most by half
                float depth = (float) (startY - hitY);
                // Example: 15 blocks below the top gives 0.75; from 30 blocks down the light stays
                // at half.
                float fade = 1 - Math.min(0.5f, depth / 60f);
                lr *= fade;
                lg *= fade;
                lb *= fade;
            }
        } else {
            double[] j = SUN_JITTER[sample];
            double sx = sunX + j[0];
            double sy = sunY + j[1];
            double sz = sunZ + j[2];
            // Shadows start just off the shaded surface, antialiased by jittering the sun direction
            double lambert = top ? 1 : Math.max(0, sz) / sy;
            float direct = 0;
            if (lambert > 0) {
                double ox = x + fx;
                double oy;
                double oz;
                if (top) {
                    // The origin sits 0.0001 into the block in front of the face, so the ray's
                    // first cell is that block, not the hit block itself.
                    oy = by + 1 + 0.0001;
                    oz = hitZ;
                } else {
                    oy = hitY;
                    oz = bz + 1 + 0.0001;
                }
                direct = inShadow(ox, oy, oz, sx, sy, sz) ? 0 : (float) (style.sunStrength() * lambert);
            }
            float ambient = style.ambient() * ao;
            // Sky openness dims the ambient fill in enclosed spots
            float occlusion = style.skyOcclusion();
            if (occlusion > 0) {
                float sky = top ? skyTop(x, by + 1, bz, fx, hitZ - bz) : skySouth(x, by, bz + 1, fx, hitY - by);
                // With occlusion 1, a fully enclosed spot (sky 0) keeps 0.15 of the ambient and a
                // fully open one keeps all of it.
                ambient *= 1 - occlusion * (1 - (0.15f + 0.85f * sky)); // floor so fully enclosed spots stay legible
            }
            float[] sky = style.shadowTint();
            float[] sun = style.sunTint();
            lr = ambient * sky[0] + direct * sun[0];
            lg = ambient * sky[1] + direct * sun[1];
            lb = ambient * sky[2] + direct * sun[2];
            float heightShade = style.heightShade();
            if (heightShade != 0) {
                // Centred on sea level, clamped to 64 blocks either way
                float above = (float) Math.max(-1, Math.min(1, (hitY - 64) / 64));
                float f = 1 + heightShade * above;
                lr *= f;
                lg *= f;
                lb *= f;
            }
        }

        // Emission raises the light floor: a light source stays bright even in the dark
        if (emission > 0) {
            // Example: emission 15 sets a floor of 1.2; emission 7 sets about 0.75.
            float e = 0.35f + emission * 0.85f;
            lr = Math.max(lr, e);
            lg = Math.max(lg, e);
            lb = Math.max(lb, e);
        }

        if (!top) {
            // Side faces are dimmed by a further 0.82 after all lighting, the emission floor
            // included.
            lr *= 0.82f;
            lg *= 0.82f;
            lb *= 0.82f;
        }
        outR = albedoR * lr;
        outG = albedoG * lg;
        outB = albedoB * lb;
    }

    /** Blends the water, lit at its surface, over the colour shaded at the bed. */
    private void mixWater(int waterId, int x, int by, int bz, double u, double z0, double tEntry, double tHit, int sample) {
        albedo(waterId, x, bz, true);
        float wr = albedoR;
        float wg = albedoG;
        float wb = albedoB;
        float light;
        if (lit) {
            int bl = reader.blockLight(x, by + 1, bz);
            int sl = reader.skyLight(x, by + 1, bz);
            // Lit water takes the stronger of block light and 0.8 × sky light, read at the block
            // above the water.
            light = 0.42f + (float) Math.pow(Math.max(bl, sl * 0.8f) / 15f, 1.5) * 0.8f;
        } else {
            // Shadow is tested at the water surface where the ray entered, not at the bed
            double[] j = SUN_JITTER[sample];
            double sy = sunY + j[1];
            double ox = u;
            // The ray's position at tEntry, lifted 0.0001 so a start on the water's top face lies
            // in the block above rather than the water block.
            double oy = startY - tEntry * sin + 0.0001;
            double oz = z0 - tEntry * cos;
            boolean shadow = inShadow(ox, oy, oz, sunX + j[0], sy, sunZ + j[2]);
            float ambient = style.ambient();
            float occlusion = style.skyOcclusion();
            if (occlusion > 0) {
                float sky = skyTop(x, by + 1, bz, u - x, oz - bz);
                ambient *= 1 - occlusion * (1 - (0.15f + 0.85f * sky));
            }
            light = ambient + (shadow ? 0 : style.sunStrength());
            float heightShade = style.heightShade();
            if (heightShade != 0) {
                light *= 1 + heightShade * (float) Math.max(-1, Math.min(1, (by + 1 - 64) / 64.0));
            }
        }
        double depth = Math.max(0, tHit - tEntry);
        if (style.clearWater()) {
            // Depth-coloured clarity: channels weaker in the water colour are absorbed faster, so the bed
            // fades toward the water's own hue with depth
            float peak = Math.max(wr, Math.max(wg, wb));
            // Example: water albedo (0.1, 0.3, 0.5) has peak 0.5, so red fades at 0.45 × 0.8 +
            // 0.04 = 0.40 per block and blue only at 0.04. At depth 5 the bed keeps e^-2 ≈ 0.14 of
            // its red and e^-0.2 ≈ 0.82 of its blue.
            float tr = (float) Math.exp(-depth * 0.45 * (1 - wr / peak) - depth * 0.04);
            float tg = (float) Math.exp(-depth * 0.45 * (1 - wg / peak) - depth * 0.04);
            float tb = (float) Math.exp(-depth * 0.45 * (1 - wb / peak) - depth * 0.04);
            float deepR = wr * 0.55f * light;
            float deepG = wg * 0.55f * light;
            float deepB = wb * 0.55f * light;
            float sheen = 0.05f * light;
            outR = outR * tr + deepR * (1 - tr) + sheen;
            outG = outG * tg + deepG * (1 - tg) + sheen;
            outB = outB * tb + deepB * (1 - tb) + sheen * 1.2f; // slightly bluer sheen
            return;
        }
        // Opacity rises with depth but is clamped. Depth 1 gives 0.18, raised to 0.5; depth 5
        // gives 0.63; from about depth 14 it stays at 0.94.
        float a = (float) Math.max(0.5, Math.min(0.94, 1 - Math.exp(-0.2 * depth)));
        outR = outR * (1 - a) + wr * light * a;
        outG = outG * (1 - a) + wg * light * a;
        outB = outB * (1 - a) + wb * light * a;
    }

    private boolean inShadow(double ox, double oy, double oz, double dx, double dy, double dz) {
        return blocked(ox, oy, oz, dx, dy, dz, SHADOW_DISTANCE, SHADOW_STEPS);
    }

    /** Bilinear interpolation of the corner sky openness over a top face */
    private float skyTop(int x, int y, int z, double fx, double fz) {
        return bilinear(skyAt(x, y, z), skyAt(x + 1, y, z), skyAt(x, y, z + 1), skyAt(x + 1, y, z + 1), fx, fz);
    }

    private float skySouth(int x, int y, int z, double fx, double fy) {
        // fy is measured upward from the bottom edge: bilinear wants downward
        return bilinear(skyAt(x, y + 1, z), skyAt(x + 1, y + 1, z), skyAt(x, y, z), skyAt(x + 1, y, z), fx, 1 - fy);
    }

    /** Weighted fraction of sky rays from a block corner that are not blocked, memoised per bake */
    private float skyAt(int x, int y, int z) {
        // Packs the corner into one long: 26 bits each of x and z, wrapping every 2^26 blocks, and
        // 12 bits of y offset by 2048, unique for y in -2048..2047.
        long key = ((long) (x & 0x3ffffff) << 38) | ((long) (z & 0x3ffffff) << 12) | ((y + 2048) & 0xfff);
        // Stored values lie in 0..1, so -1 marks a corner not yet computed.
        float cached = skyAtCorner.getOrDefault(key, -1);
        if (cached >= 0) return cached;
        double open = 0;
        double total = 0;
        for (int i = 0; i < SKY_RAYS.length; i++) {
            double[] d = SKY_RAYS[i];
            // Each ray starts 0.001 off the corner along its direction, so its start cell follows
            // the direction rather than the corner's exact coordinates. It reaches 12 blocks in at
            // most 36 steps.
            if (!blocked(x + d[0] * 0.001, y + d[1] * 0.001, z + d[2] * 0.001, d[0], d[1], d[2], SKY_REACH, SKY_REACH * 3)) {
                open += SKY_WEIGHTS[i];
            }
            total += SKY_WEIGHTS[i];
        }
        // Total weight is 6 × sin 25° + 6 × sin 55° + 1.5 ≈ 8.95, so the zenith ray alone counts
        // for about 0.17.
        float sky = (float) (open / total);
        skyAtCorner.put(key, sky);
        return sky;
    }

    /** Per-block hash noise in [-1,1] - positional, so it doesn't change between rebakes */
    private static float blockNoise(int x, int y, int z) {
        // Depends only on the block position, so every rebake and every sample of a block get the
        // same value.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        // Maps the low 16 bits onto [-1, 1]: 0 gives -1 and 65535 gives 1.
        return (h & 0xffff) / 32767.5f - 1;
    }

    /**
     * Whether a solid block lies on the ray within {@code distance} and {@code steps} voxel steps.
     * Unknown blocks and rising above the highest block that can be in the way count as open.
     */
    private boolean blocked(double ox, double oy, double oz, double dx, double dy, double dz, double distance, int steps) {
        int cx = (int) Math.floor(ox);
        int cy = (int) Math.floor(oy);
        int cz = (int) Math.floor(oz);
        // The start cell is tested only below rayTop; at or above it nothing can block.
        if (cy < rayTop && occludes(cx, cy, cz)) return true;
        int top = rayTop;
        if (dy > 0) {
            // Rising rays can stop once above the highest solid block of the chunks they cross
            double ex = ox + dx * distance;
            double ez = oz + dz * distance;
            // The chunk box spans the ray's horizontal start and end, padded by one block each
            // way, so solidTop covers every column the ray crosses.
            top = Math.min(top, reader.solidTop(Math.floorDiv((int) Math.floor(Math.min(ox, ex)) - 1, 16),
                    Math.floorDiv((int) Math.floor(Math.min(oz, ez)) - 1, 16),
                    Math.floorDiv((int) Math.floor(Math.max(ox, ex)) + 1, 16),
                    Math.floorDiv((int) Math.floor(Math.max(oz, ez)) + 1, 16)));
        }
        int stepX = dx > 0 ? 1 : -1;
        int stepY = dy > 0 ? 1 : -1;
        int stepZ = dz > 0 ? 1 : -1;
        double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tMaxX = dx == 0 ? Double.MAX_VALUE : (dx > 0 ? cx + 1 - ox : ox - cx) * tDeltaX;
        double tMaxY = dy == 0 ? Double.MAX_VALUE : (dy > 0 ? cy + 1 - oy : oy - cy) * tDeltaY;
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : (dz > 0 ? cz + 1 - oz : oz - cz) * tDeltaZ;
        for (int i = 0; i < steps; i++) {
            // Stops as soon as the next boundary lies beyond distance; the steps cap bounds the
            // loop independently.
            if (Math.min(tMaxX, Math.min(tMaxY, tMaxZ)) > distance) return false;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                cx += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                cy += stepY;
                tMaxY += tDeltaY;
            } else {
                cz += stepZ;
                tMaxZ += tDeltaZ;
            }
            // Once the ray is at or above top, no later cell can block it.
            if (cy >= top) return false;
            int solid = reader.solid(cx, cy, cz);
            // Unknown blocks count as open, so shadows and sky occlusion stop at unloaded chunks.
            if (solid == VoxelReader.UNKNOWN) return false;
            if (solid == 1) return true;
        }
        return false;
    }

    /** Whether the block is known to be solid */
    private boolean occludes(int x, int y, int z) {
        return reader.solid(x, y, z) == 1;
    }

    /** Bilinear ambient occlusion for a top face. */
    private float ambientOcclusionTop(int x, int y, int z, double fx, double fz) {
        boolean n = occludes(x, y, z - 1);
        boolean s = occludes(x, y, z + 1);
        boolean w = occludes(x - 1, y, z);
        boolean e = occludes(x + 1, y, z);
        float nw = corner(w, n, occludes(x - 1, y, z - 1));
        float ne = corner(e, n, occludes(x + 1, y, z - 1));
        float sw = corner(w, s, occludes(x - 1, y, z + 1));
        float se = corner(e, s, occludes(x + 1, y, z + 1));
        return bilinear(nw, ne, sw, se, fx, fz);
    }

    /** Bilinear ambient occlusion for a south face. */
    private float ambientOcclusionSouth(int x, int y, int z, double fx, double fy) {
        boolean up = occludes(x, y + 1, z);
        boolean down = occludes(x, y - 1, z);
        boolean w = occludes(x - 1, y, z);
        boolean e = occludes(x + 1, y, z);
        float tw = corner(w, up, occludes(x - 1, y + 1, z));
        float te = corner(e, up, occludes(x + 1, y + 1, z));
        float bw = corner(w, down, occludes(x - 1, y - 1, z));
        float be = corner(e, down, occludes(x + 1, y - 1, z));
        return bilinear(tw, te, bw, be, fx, 1 - fy);
    }

    /**
     * Corner occlusion level. With both side blocks solid the corner is fully dark and the diagonal
     * no longer matters.
     */
    private static float corner(boolean side1, boolean side2, boolean diagonal) {
        // Two solid sides give the darkest level, 0.6, whatever the diagonal. Otherwise each solid
        // neighbour drops one step: one side plus the diagonal gives 0.74, nothing gives 1.
        if (side1 && side2) return AO_LEVELS[0];
        return AO_LEVELS[3 - (side1 ? 1 : 0) - (side2 ? 1 : 0) - (diagonal ? 1 : 0)];
    }

    /**
     * Position within a face, left-to-right and top-to-bottom.
     */
    private static float bilinear(float a, float b, float c, float d, double fx, double fy) {
        float top = (float) (a + (b - a) * fx);
        float bottom = (float) (c + (d - c) * fx);
        return (float) (top + (bottom - top) * fy);
    }

    private static float luminance(float r, float g, float b) {
        return 0.2126f * r + 0.7152f * g + 0.0722f * b;
    }

    private int abgr(float r, float g, float b, int alpha) {
        float saturation = style.saturation();
        float exposure = style.exposure();
        float l = luminance(r, g, b);
        r = (l + (r - l) * saturation) * exposure;
        g = (l + (g - l) * saturation) * exposure;
        b = (l + (b - l) * saturation) * exposure;
        // Saturation scales each channel's distance from luminance, and exposure scales the
        // result. Out-of-range values clamp to the table ends.
        int ri = LINEAR_TO_SRGB[Math.min(4095, Math.max(0, (int) (r * 4095)))];
        int gi = LINEAR_TO_SRGB[Math.min(4095, Math.max(0, (int) (g * 4095)))];
        int bi = LINEAR_TO_SRGB[Math.min(4095, Math.max(0, (int) (b * 4095)))];
        // Red sits in the low byte and alpha in the high byte, the layout darken and merge rely
        // on.
        return alpha << 24 | bi << 16 | gi << 8 | ri;
    }

    /** Per-cell average alpha of 8x8 pixel cells */
    private static byte[] coverage(int[] pixels, int width, int height) {
        int cellPixels = 8;
        int cellsX = width / cellPixels;
        int cellsY = height / cellPixels;
        byte[] out = new byte[cellsX * cellsY];
        for (int cy = 0; cy < cellsY; cy++) {
            for (int cx = 0; cx < cellsX; cx++) {
                int sum = 0;
                for (int y = 0; y < cellPixels; y++) {
                    int row = (cy * cellPixels + y) * width + cx * cellPixels;
                    for (int x = 0; x < cellPixels; x++) {
                        sum += pixels[row + x] >>> 24;
                    }
                }
                // Mean alpha of each 8x8 cell: a 512-pixel tile gives 64x64 cells, a 32-pixel
                // patch 4x4.
                out[cy * cellsX + cx] = (byte) (sum / (cellPixels * cellPixels));
            }
        }
        return out;
    }
}

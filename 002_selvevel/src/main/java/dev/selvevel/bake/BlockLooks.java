package dev.selvevel.bake;

import dev.selvevel.Selvevel;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1299;
import net.minecraft.class_1948;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_310;
import net.minecraft.class_324;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_5819;
import net.minecraft.class_773;
import net.minecraft.class_7764;
import net.minecraft.class_777;

import org.jspecify.annotations.Nullable;

/**
 * The look of every block state as the map draws it. {@link #build()} makes it on the client; {@link #get()}
 * returns the cached build.
 *
 * <ul>
 *   <li><b>kind</b> — AIR, SOLID, WATER, LAVA, GLASS or PLANT.</li>
 *   <li><b>top/side</b> — the average colour of a face's untinted quads, taken from their textures and weighted
 *       by alpha.</li>
 *   <li><b>topTinted/sideTinted</b> — the same average over the quads carrying a tint index, 0 when there are
 *       none; {@code topTintWeight}/{@code sideTintWeight} are the tinted share of the face.</li>
 *   <li><b>tint</b> — the biome colour a block takes (grass, foliage or water), 0 for none;
 *       {@code constantTint} is a fixed tint colour, -1 for none.</li>
 *   <li><b>spawnOn/spawnIn</b> — whether the test mob type may spawn on top of the state, and whether the state
 *       is clear to spawn inside.</li>
 * </ul>
 */
public final class BlockLooks {
    // Values of `kind`.
    public static final byte AIR = 0, SOLID = 1, WATER = 2, LAVA = 3, GLASS = 4, PLANT = 5;    // `kind`

    // Values of `tint`; 0 is none.
    public static final byte TINT_NONE = 0;
    public static final byte TINT_GRASS = 1;
    public static final byte TINT_FOLIAGE = 2;
    public static final byte TINT_DRY_FOLIAGE = 3;
    public static final byte TINT_WATER = 4;

    /** Blocks that take the biome grass colour. */
    private static final Set<class_2248> GRASS_TINTED = Set.of(
            class_2246.field_10219, class_2246.field_10479, class_2246.field_10214, class_2246.field_10112,
            class_2246.field_10313, class_2246.field_10128, class_2246.field_10424, class_2246.field_42750);
    /** Blocks that take the biome foliage colour. */
    private static final Set<class_2248> FOLIAGE_TINTED = Set.of(
            class_2246.field_10503, class_2246.field_10335, class_2246.field_10098, class_2246.field_10035,
            class_2246.field_10597, class_2246.field_37551);
    /** Blocks that take the biome water colour. */
    private static final Set<class_2248> WATER_TINTED = Set.of(
            class_2246.field_10382, class_2246.field_10422, class_2246.field_27097);

    /**
     * Assigned only after every array is filled, so get() never returns a half-built look.
     */
    private static volatile BlockLooks current;
    /** What the model manager returned when {@link #current} was built; checked by {@link #isStale()}. */
    private static Object builtFrom;

    // Per state id in class_2248.field_10651.
    public final byte[] kind;
    public final byte[] tint;
    public final byte[] emission;
    public final int[] top, topTinted, side, sideTinted, constantTint;
    public final float[] topTintWeight, sideTintWeight;
    public final boolean[] spawnOn, spawnIn;

    /** Whether two states are equal in every per-state array. */
    public boolean sameLook(int a, int b) {
        // Exact comparison, floats included.
        return kind[a] == kind[b] && top[a] == top[b] && topTinted[a] == topTinted[b]
                && side[a] == side[b] && sideTinted[a] == sideTinted[b]
                && topTintWeight[a] == topTintWeight[b] && sideTintWeight[a] == sideTintWeight[b]
                && tint[a] == tint[b] && constantTint[a] == constantTint[b] && emission[a] == emission[b]
                && spawnOn[a] == spawnOn[b] && spawnIn[a] == spawnIn[b];
    }

    /** Drops the cached build. */
    public static void invalidate() {
        current = null;
    }

    /** True when a build exists and the model manager now returns a different object than at build time. */
    public static boolean isStale() {
        // An identity check, so any replacement of the returned object counts as stale even if its
        // contents match. False while nothing is built.
        return current != null
                && builtFrom != class_310.method_1551().method_1554().method_4744();
    }

    /**
     * Every array has one entry per state id, so one id indexes them all.
     */
    private BlockLooks(int size) {
        kind = new byte[size];
        tint = new byte[size];
        emission = new byte[size];
        top = new int[size];
        topTinted = new int[size];
        topTintWeight = new float[size];
        side = new int[size];
        sideTinted = new int[size];
        sideTintWeight = new float[size];
        constantTint = new int[size];
        spawnOn = new boolean[size];
        spawnIn = new boolean[size];
    }

    /** The cached build, or null when there is none. */
    public static BlockLooks get() {
        return current;
    }

    /** Builds and caches the look of every block state. */
    public static BlockLooks build() {
        long start = System.nanoTime();
        class_310 mc = class_310.method_1551();
        class_773 models = mc.method_1554().method_4743();
        class_324 colors = mc.method_1505();
        int size = class_2248.field_10651.method_10204();
        BlockLooks looks = new BlockLooks(size);
        Map<class_1058, float[]> spriteCache = new IdentityHashMap<>();
        // Fixed seed so randomly varied models yield the same quads on every build; LegacyPart
        // reseeds it before each query.
        class_5819 random = class_5819.method_43049(42);

        for (class_2680 state : class_2248.field_10651) {
            int id = class_2248.field_10651.method_10206(state);
            // Skipped ids keep all-zero entries, which read as AIR.
            if (id < 0 || id >= size) continue;
            looks.emission[id] = (byte) state.method_26213();
            // Set before the AIR early exit, so air states also read -1, no constant tint.
            looks.constantTint[id] = -1;
            // Spawn checks run against an empty world at the origin; a state whose checks throw counts as
            // not spawnable.
            try {
                // spawnIn needs both the spawn check and an empty collision shape.
                looks.spawnOn[id] = state.method_26170(class_2682.field_12294, class_2338.field_10980,
                        class_1299.field_6051);
                looks.spawnIn[id] = class_1948.method_8662(class_2682.field_12294, class_2338.field_10980,
                        state, state.method_26227(), class_1299.field_6051)
                        && state.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110();
            } catch (RuntimeException e) {
                looks.spawnOn[id] = false;
                looks.spawnIn[id] = false;
            }
            byte kind = classify(state);
            looks.kind[id] = kind;
            if (kind == AIR) continue;

            class_1087 model = models.method_3335(state);
            // A single part, so the loop body runs once per state.
            List<LegacyPart> parts = List.of(new LegacyPart(model, state, random));
            FaceColor topFace = new FaceColor(), sideFace = new FaceColor();
            for (LegacyPart part : parts) {
                accumulate(topFace, part.getQuads(class_2350.field_11036), spriteCache);
                // Only this side, or its opposite when it has no quads, is read for the side
                // colour.
                accumulate(sideFace, part.getQuads(class_2350.field_11035), spriteCache);
                // No quads on this side: use the opposite side instead.
                if (sideFace.isEmpty()) accumulate(sideFace, part.getQuads(class_2350.field_11043), spriteCache);
                // Quads without a cull face: up/down-facing ones count for the top, the rest for both faces.
                List<class_777> loose = part.getQuads(null);
                if (!loose.isEmpty()) accumulateLoose(topFace, sideFace, loose, spriteCache);
            }
            // The model's own sprite counts as untinted on both faces.
            if (topFace.isEmpty() && sideFace.isEmpty()) {        // no quads at all: use the model's own sprite
                float[] avg = spriteAverage(model.method_4711(), spriteCache);
                topFace.add(avg, false);
                sideFace.add(avg, false);
            }
            // A face without quads takes the other face's colour.
            if (topFace.isEmpty()) topFace = sideFace;
            // Both names may now refer to one FaceColor; it is only read from here on.
            if (sideFace.isEmpty()) sideFace = topFace;
            looks.top[id] = topFace.untinted();
            looks.topTinted[id] = topFace.tinted();
            looks.topTintWeight[id] = topFace.tintWeight();
            looks.side[id] = sideFace.untinted();
            looks.sideTinted[id] = sideFace.tinted();
            looks.sideTintWeight[id] = sideFace.tintWeight();
            // A solid block outside the tag whose top quads cover little of their texture counts as glass.
            if (kind == SOLID && !state.method_26164(class_3481.field_15503) && topFace.coverage() < 0.55f)
                looks.kind[id] = GLASS;
            class_2248 block = state.method_26204();
            // The order sets precedence: grass over foliage over water; a constant tint is looked
            // up only when no biome tint applies.
            if (GRASS_TINTED.contains(block)) looks.tint[id] = TINT_GRASS;
            else if (FOLIAGE_TINTED.contains(block)) looks.tint[id] = TINT_FOLIAGE;
            else if (WATER_TINTED.contains(block) || kind == WATER) looks.tint[id] = TINT_WATER;
            else if (block == class_2246.field_10588) looks.constantTint[id] = 0x208030;
            else {
                try {
                    // Called with no world and no position; providers that need them throw and are
                    // caught below.
                    int color = colors.method_1697(state, null, null, 0);
                    // -1 from the provider means no tint; the mask drops alpha.
                    if (color != -1) looks.constantTint[id] = color & 0xFFFFFF;
                } catch (RuntimeException e) {
                    // A colour provider that needs a world or position throws here; leave the state untinted.
                    looks.constantTint[id] = -1;
                }
            }
        }
        // Water is tinted on every face.
        int water = class_2248.field_10651.method_10206(class_2246.field_10382.method_9564());
        looks.topTinted[water] = looks.top[water];
        looks.topTintWeight[water] = 1f;
        looks.sideTinted[water] = looks.side[water];
        looks.sideTintWeight[water] = 1f;
        looks.tint[water] = TINT_WATER;
        // Every other water state takes the water block's look.
        for (int id = 0; id < size; id++) {
            // Must follow the water block's fix-up, since every other WATER state copies from it.
            if (looks.kind[id] != WATER || id == water) continue;
            looks.top[id] = looks.top[water];
            looks.topTinted[id] = looks.topTinted[water];
            looks.topTintWeight[id] = 1f;
            looks.side[id] = looks.side[water];
            looks.sideTinted[id] = looks.sideTinted[water];
            looks.sideTintWeight[id] = 1f;
            looks.tint[id] = TINT_WATER;
        }
        current = looks;
        // Recorded after current is set; isStale() compares against it.
        builtFrom = mc.method_1554().method_4744();
        Selvevel.LOGGER.info("Built block colors for {} states in {} ms", size, (System.nanoTime() - start) / 1_000_000);
        return looks;
    }

    /** One model part; reseeds the random before each quad query so the results repeat. */
    private record LegacyPart(class_1087 model, class_2680 state, class_5819 random) {
        List<class_777> getQuads(@Nullable class_2350 direction) {
            // Reseeding before every query makes each direction's quads independent of query
            // order.
            random.method_43052(42);
            return model.method_4707(state, direction, random);
        }
    }

    private static byte classify(class_2680 state) {
        // States with this render type and an empty fluid are treated as air.
        if (state.method_26215()) return AIR;
        if (state.method_26217() == class_2464.field_11455) {
            if (state.method_26227().method_15769()) return AIR;
        }
        // A fluid without collision is water or lava; other blocks without collision are plants, except
        // instances of class_2488, which count as solid.
        class_3610 fluid = state.method_26227();
        boolean shapeEmpty = state.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110();
        // Table: no fluid or any collision gives SOLID, or PLANT when the shape is empty
        // (class_2488 stays SOLID); a fluid with an empty shape is LAVA if tagged, else WATER. A
        // solid block holding fluid is SOLID.
        if (fluid.method_15769() || !shapeEmpty) {
            if (shapeEmpty) return state.method_26204() instanceof class_2488 ? SOLID : PLANT;
            return SOLID;
        }
        return fluid.method_15767(class_3486.field_15518) ? LAVA : WATER;
    }

    private static void accumulate(FaceColor face, List<class_777> quads, Map<class_1058, float[]> cache) {
        // A tint index of 0 or more marks a tinted quad.
        for (class_777 quad : quads) face.add(spriteAverage(quad.method_35788(), cache), quad.method_3359() >= 0);
    }

    private static void accumulateLoose(FaceColor top, FaceColor side, List<class_777> quads,
                                        Map<class_1058, float[]> cache) {
        for (class_777 quad : quads) {
            float[] avg = spriteAverage(quad.method_35788(), cache);
            boolean tinted = quad.method_3359() >= 0;
            // Up- and down-facing loose quads go to the top only; all others count for both faces.
            if (quad.method_3358() == class_2350.field_11036 || quad.method_3358() == class_2350.field_11033) top.add(avg, tinted);
            else {
                top.add(avg, tinted);
                side.add(avg, tinted);
            }
        }
    }

    // The sprite contents' original image, read by reflection; null when the field can't be found, in which
    // case every sprite averages to the missing-texture colour.
    private static final Field ORIGINAL_IMAGE;

    static {
        Field field;
        try {
            // The name is resolved from intermediary to the runtime mapping, so the lookup works
            // in both named and intermediary environments.
            field = class_7764.class.getDeclaredField(FabricLoader.getInstance().getMappingResolver()
                    .mapFieldName("intermediary", "net.minecraft.class_7764", "field_40539", "Lnet/minecraft/class_1011;"));
            field.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            field = null;
        }
        ORIGINAL_IMAGE = field;
    }

    /**
     * A sprite's average colour, alpha-weighted in linear light, plus the share of its visible pixels; cached per
     * sprite.
     */
    private static float[] spriteAverage(class_1058 sprite, Map<class_1058, float[]> cache) {
        // The cache is an identity map local to one build, so a sprite is averaged once per build.
        return cache.computeIfAbsent(sprite, s -> {
            class_7764 contents = s.method_45851();
            class_1011 image = null;
            try {
                if (ORIGINAL_IMAGE != null)
                    image = (class_1011) ORIGINAL_IMAGE.get(contents);
            } catch (IllegalAccessException ignored) {
            }
            // Missing image: magenta with full coverage, so the face still counts.
            if (image == null) return new float[] {1f, 0f, 1f, 1f};   // classic missing-texture colour
            // The smaller of the two sizes keeps every pixel read inside both the image and the
            // declared contents.
            int w = Math.min(contents.method_45807(), image.method_4307());
            int h = Math.min(contents.method_45815(), image.method_4323());
            double r = 0, g = 0, b = 0, weight = 0;
            int visible = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Image pixels are ABGR; swap red and blue to get ARGB.
                    int abgr = image.method_4315(x, y);
                    // Example: ABGR 0xFF112233 becomes ARGB 0xFF332211.
                    int argb = abgr & 0xFF00FF00 | (abgr >> 16 & 0xFF) | (abgr & 0xFF) << 16;
                    int a = argb >>> 24;
                    // The threshold is 25.5, so alpha 25 is skipped and alpha 26 counts.
                    if (a < 0.1f * 255) continue;             // under 10% alpha: not counted
                    double wa = a / 255.0;
                    // Averaging in linear light: half black, half white gives linear 0.5, which
                    // maps back to about 188, not 128.
                    r += srgbToLinear(argb >> 16 & 0xFF) * wa;
                    g += srgbToLinear(argb >> 8 & 0xFF) * wa;
                    b += srgbToLinear(argb & 0xFF) * wa;
                    weight += wa;
                    visible++;
                }
            }
            // w or h of 0 also lands here, so the coverage division below never divides by zero.
            if (weight == 0) return new float[] {0f, 0f, 0f, 0f};     // invisible texture: the face is never counted
            return new float[] {(float) linearToSrgb(r / weight), (float) linearToSrgb(g / weight), (float) linearToSrgb(b / weight),
                    visible / (float) (w * h)}; // share of visible pixels
        });
    }

    private static double srgbToLinear(int c) {
        double v = c / 255.0;
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    private static double linearToSrgb(double v) {
        return v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1 / 2.4) - 0.055;
    }

    /**
     * Sums sprite averages weighted by their coverage, untinted and tinted quads apart, and packs each sum into an
     * RGB colour. {@link #coverage} is the largest coverage of a single sprite on the face.
     */
    private static final class FaceColor {
        private float ur, ug, ub, uw;     // untinted: weighted RGB sum, total weight
        private float tr, tg, tb, tw;     // tinted: same for quads carrying a tint index
        private float coverage;           // the largest fill fraction among the face's sprites
        private int count;

        void add(float[] avg, boolean tinted) {
            float w = avg[3];
            // Zero-coverage sprites leave count unchanged, so the face can still report isEmpty().
            if (w <= 0) return;            // invisible texture
            if (tinted) {
                tr += avg[0] * w;
                tg += avg[1] * w;
                tb += avg[2] * w;
                tw += w;
            } else {
                ur += avg[0] * w;
                ug += avg[1] * w;
                ub += avg[2] * w;
                uw += w;
            }
            // A maximum, not a sum: two sprites at 0.4 give 0.4.
            coverage = Math.max(coverage, w);
            count++;
        }

        boolean isEmpty() {
            return count == 0;
        }

        float coverage() {
            return coverage;
        }

        int untinted() {
            // With no untinted weight the colour is 0.
            return uw == 0 ? 0 : pack(ur / uw, ug / uw, ub / uw);
        }

        int tinted() {
            return tw == 0 ? 0 : pack(tr / tw, tg / tw, tb / tw);
        }

        float tintWeight() {
            float total = uw + tw;
            // Example: untinted weight 0.6 and tinted weight 0.2 give 0.25.
            return total == 0 ? 0 : tw / total;
        }

        private static int pack(float r, float g, float b) {
            return clamp255(r) << 16 | clamp255(g) << 8 | clamp255(b);
        }

        private static int clamp255(float v) {
            // Rounds to the nearest step, e.g. 0.5 gives 128, and clamps to 0–255.
            return Math.max(0, Math.min(255, Math.round(v * 255)));
        }
    }
}

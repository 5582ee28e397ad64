package dev.selvevel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Tunable look for the map, with named presets. The active style is read through {@link #get}
 * and replaced through {@link #set}, which also applies its camera pitch.
 *
 * @param name display name, ignored by {@link #looksLike}
 * @param pitchDegrees camera pitch in degrees
 * @param saturation colour saturation multiplier
 * @param exposure global brightness multiplier (1 = neutral)
 * @param sunTint per-channel multiplier on the sunlit side
 * @param shadowTint per-channel multiplier on the shadow side
 * @param outline seam outline opacity (0 = off)
 * @param blockVariation per-block colour jitter strength (0 = off)
 * @param roundedFog rounds off the fog edge
 * @param clearWater draws water as see-through instead of a flat fill
 * @param skyOcclusion strength of overhead sky occlusion shading (0 = off)
 * @param sunElevation sun height in degrees above the horizon; {@link #withSunElevation} clamps it
 *        to [{@link #MIN_SUN_ELEVATION}, {@link #MAX_SUN_ELEVATION}]
 * @param ambient shadow-side brightness floor
 * @param sunStrength how much full sun lifts over shadow
 * @param heightShade strength of the height shading (0 = off)
 */
public record MapStyle(String name, double pitchDegrees, float saturation, float exposure, float[] sunTint,
        float[] shadowTint, float outline, float blockVariation, boolean roundedFog, boolean clearWater,
        float skyOcclusion, double sunElevation, float ambient, float sunStrength, float heightShade) {

    /** The reference look that the variants take single values from. */
    public static final MapStyle BASELINE = new MapStyle("Baseline", 60.0, 1.18f, 1.06f,
            new float[] { 1.06f, 1.0f, 0.90f/* warm sunlit */ }, new float[] { 0.90f, 0.95f, 1.08f /* cool shadow */}, 0f, 0f, false, false, 0f, 51.3,
            0.5f, 0.484f, 0f);

    /** Min/max allowed {@link #sunElevation} (degrees), enforced by {@link #withSunElevation}. */
    public static final double MIN_SUN_ELEVATION = 25.0;
    public static final double MAX_SUN_ELEVATION = 60.0;

    /** The baseline with seam outlines and rounded fog. */
    public static final MapStyle FLAT = BASELINE.withName("Flat").withOutline(0.38f).withRoundedFog(true);

    /**
     * 38 degrees lies inside [25, 60], so the clamp leaves it alone. DEFAULT keeps FLAT's 0.38
     * outline and rounded fog, and every variant built from it inherits them.
     */
    public static final MapStyle DEFAULT = FLAT
            .withName("Default").withPitch(50.0)
            .withGrade(1.35f, 1.16f, new float[] { 1.14f, 1.0f, 0.80f }, new float[] { 0.74f, 0.86f, 1.18f })
            .withSkyOcclusion(0.85f)
            .withSunElevation(38.0)
            .withLight(0.34f, 0.62f)
            .withHeightShade(0.22f);

    /** The tour variants: {@link #FLAT}, then {@link #DEFAULT} with one setting turned off or
     *  taken back from {@link #BASELINE}. */
    public static final List<MapStyle> VARIANTS = List.of(
            FLAT,
            DEFAULT.withName("No sky occlusion").withSkyOcclusion(0f),
            DEFAULT.withName("High sun").withSunElevation(BASELINE.sunElevation),
            DEFAULT.withName("Soft light").withLight(BASELINE.ambient, BASELINE.sunStrength),
            DEFAULT.withName("No height shade").withHeightShade(0f),
            DEFAULT.withName("Steeper camera").withPitch(BASELINE.pitchDegrees),
            DEFAULT.withName("Neutral colour").withGrade(BASELINE.saturation, BASELINE.exposure,
                    BASELINE.sunTint, BASELINE.shadowTint));

    /** The whole gallery: the variants, followed by {@link #DEFAULT}. */
    public static List<MapStyle> tour() {
        // Stream.toList returns an unmodifiable list; DEFAULT comes last, after the seven
        // variants.
        return Stream.concat(VARIANTS.stream(), Stream.of(DEFAULT)).toList();
    }

    /** The active style. Volatile so a newly set style is visible to readers on other threads. */
    private static volatile MapStyle current = DEFAULT;

    /** The active style. */
    public static MapStyle get() {
        return current;
    }

    public static void set(MapStyle style) {
        // The style is published before the pitch is applied, so a reader on another thread can
        // briefly see the new style with the old pitch.
        current = style;
        Projection.setPitch(style.pitchDegrees);
    }

    /** Whether {@code other} renders the same as this, ignoring the display name and
     *  {@link #roundedFog}. */
    public boolean looksLike(MapStyle other) {
        // Arrays.equals is used because the tint arrays would otherwise compare by reference.
        // Floats and doubles compare exactly, so even a tiny drift counts as a different look and
        // triggers a recolour.
        return pitchDegrees == other.pitchDegrees && saturation == other.saturation
                && exposure == other.exposure
                && Arrays.equals(sunTint, other.sunTint) && Arrays.equals(shadowTint, other.shadowTint)
                && outline == other.outline
                && blockVariation == other.blockVariation
                && clearWater == other.clearWater
                && skyOcclusion == other.skyOcclusion
                && sunElevation == other.sunElevation
                && ambient == other.ambient
                && sunStrength == other.sunStrength
                && heightShade == other.heightShade;
    }

    /**
     * Like every with-method, this passes the tint arrays on by reference, so derived styles share
     * them with their source and with each other. Writing into one tint changes every style that
     * holds it.
     */
    public MapStyle withName(String name) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    /**
     * Changes only the record; the camera pitch follows only through set.
     */
    public MapStyle withPitch(double pitchDegrees) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    /**
     * The given arrays are stored as they are, not copied.
     */
    public MapStyle withGrade(float saturation, float exposure, float[] sunTint, float[] shadowTint) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    /** @param outline seam outline opacity (0 = off). */
    public MapStyle withOutline(float outline) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    public MapStyle withBlockVariation(float blockVariation) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    public MapStyle withClearWater(boolean clearWater) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    /** Rounds off the fog edge. */
    public MapStyle withRoundedFog(boolean roundedFog) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    public MapStyle withSkyOcclusion(float skyOcclusion) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    /** @param ambient shadow-side brightness floor. @param sunStrength sunlit lift over shadow. */
    public MapStyle withLight(float ambient, float sunStrength) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    /** Strength of the height shading (0 = off). */
    public MapStyle withHeightShade(float heightShade) {
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, sunElevation,
                ambient, sunStrength, heightShade);
    }

    /** Sun elevation above the horizon, degrees; clamped to
     *  [{@link #MIN_SUN_ELEVATION}, {@link #MAX_SUN_ELEVATION}]. */
    public MapStyle withSunElevation(double sunElevation) {
        // For example, 70 becomes 60 and 10 becomes 25. None of the other with-methods clamp.
        double clamped = Math.max(MIN_SUN_ELEVATION, Math.min(MAX_SUN_ELEVATION, sunElevation));
        return new MapStyle(name, pitchDegrees, saturation, exposure, sunTint, shadowTint,
                outline, blockVariation, roundedFog, clearWater, skyOcclusion, clamped,
                ambient, sunStrength, heightShade);
    }
}

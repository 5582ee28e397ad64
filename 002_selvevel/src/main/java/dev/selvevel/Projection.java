package dev.selvevel;

/**
 * How world space maps onto the map raster: {@code u = x} and {@code v = z · sin β − y · cos β}, where {@code β} is the
 * viewing pitch of the current {@link MapStyle}.
 */
public final class Projection {

    /** Sine and cosine of the viewing pitch; updated by {@link #setPitch}. */
    private static volatile double sin = Math.sin(Math.toRadians(MapStyle.DEFAULT.pitchDegrees()));
    /**
     * Volatile so pitch changes made by setPitch on one thread are seen by readers on other
     * threads.
     */
    private static volatile double cos = Math.cos(Math.toRadians(MapStyle.DEFAULT.pitchDegrees()));

    /** Side length of a tile, in blocks. */
    public static final int TILE_UNITS = 128;

    /** Texels per block edge. */
    public static final int PIXELS_PER_UNIT = 4;

    /** Side length of a tile, in pixels. */
    public static final int TILE_PIXELS = TILE_UNITS * PIXELS_PER_UNIT;

    public static final int COVERAGE_CELLS = 64;

    private Projection() {
    }

    /** Set the viewing pitch, in degrees. */
    static void setPitch(final double degrees) {
        final double r = Math.toRadians(degrees);
        sin = Math.sin(r);
        cos = Math.cos(r);
    }

    public static double sin() {
        return sin;
    }

    public static double cos() {
        return cos;
    }

    /** Map-space vertical coordinate of a point at height {@code y} and depth {@code z}. */
    public static double v(final double y, final double z) {
        // For example, a pitch of 90° gives v = z, a straight top-down view. A pitch of 45° gives
        // v ≈ 0.707·(z − y).
        return z * sin - y * cos;
    }

    /** Inverse of {@link #v} in z for a given y. */
    public static double zAt(final double v, final double y) {
        // Divides by sin, so a pitch of 0° yields an infinite or NaN z.
        return (v + y * cos) / sin;
    }
}

package dev.selvevel.waypoint;

import java.util.Locale;
import java.util.UUID;

/**
 * A named spot in one dimension. Fields are public and changed in place; {@link WaypointStore} saves them as
 * JSON. Equality is identity, so a list removes exactly this waypoint.
 */
public final class Waypoint {

    /** Sixteen colours, drawn as two rows of eight; random picks use the first nine. */
    public static final int[] PALETTE = {
            0xFFE04040, 0xFFF08C28, 0xFFF0D838, 0xFF88D840, 0xFF30A050, 0xFF30C8D0, 0xFF3C78E0, 0xFF9050D8,
            0xFFE868B0, 0xFF8C5A32, 0xFFFFFFFF, 0xFFB0B0B0, 0xFF707070, 0xFF202020, 0xFF283C90, 0xFF902828,
    };

    public enum Kind {
        MANUAL, DEATH
    }

    public UUID id;
    public String name;
    /** Up to two characters shown on pins; when blank, {@link #label()} uses the name's first letter. */
    public String initials;
    public int x, y, z;
    /** The dimension id, e.g. {@code minecraft:overworld}. */
    public String dimension;
    /** ARGB. */
    public int color;
    public boolean visible;
    public Kind kind;
    /** Creation time in milliseconds. */
    public long created;

    public Waypoint(String name, int x, int y, int z, String dimension, int color) {
        this();
        this.name = name;
        this.initials = firstLetter(name);
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension;
        this.color = color;
    }

    /** For Gson: the same defaults, before the saved fields are read in. */
    private Waypoint() {
        this.id = UUID.randomUUID();
        this.initials = "";
        this.visible = true;
        this.kind = Kind.MANUAL;
        this.created = System.currentTimeMillis();
    }

    /** What pins, lists and the HUD show: the initials, or the name's first letter when they are blank. */
    public String label() {
        return initials == null || initials.isBlank() ? firstLetter(name) : initials;
    }

    /** Distance in blocks from a point to the middle of the waypoint's block, at its y. */
    public double distanceTo(double x, double y, double z) {
        double dx = this.x + 0.5 - x;
        double dy = this.y - y;
        double dz = this.z + 0.5 - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static String firstLetter(String name) {
        String trimmed = name == null ? "" : name.trim();
        // offsetByCodePoints keeps a character outside the BMP whole.
        return trimmed.isEmpty() ? "" : trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
    }
}

/*
 * Loads one shared Settings lazily from config.json under the game directory with Gson, repairs
 * what the file may leave wrong, and applies it to the live globals. Missing or null enum fields
 * get their defaults, the zoom index is clamped into ZOOMS, and the radar range is snapped to an
 * entry of RANGES. save writes through a temporary file and then calls apply, which sets the map
 * style, the bake quality and the fog-of-war override. A quality change also tells the session's
 * map that colours changed. reload discards the shared object and reads the file again.
 */
package dev.selvevel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.selvevel.bake.TileBaker;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.class_310;

/**
 * Client-side settings, stored as JSON in {@code selvevel/config.json} under the game directory and edited from the
 * {@link SettingsScreen}.
 */
public final class Settings {
    public enum Corner { TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT }

    /** Minimap sizes, in pixels. */
    public enum Size {
        SMALL(96), MEDIUM(128), LARGE(176);
        public final int pixels;
        Size(final int pixels) { this.pixels = pixels; }
    }

    /**
     * Indexed by minimapZoom; zoom() clamps the index, so 9 reads 4.0 and -1 reads 0.75.
     */
    public static final double[] ZOOMS = { 0.75, 1.0, 1.5, 2.0, 3.0, 4.0 };
    /**
     * The radar range load snaps to. Ties go to the smaller entry because the comparison is
     * strict: 48 is 16 away from both 32 and 64 and becomes 32.
     */
    public static final int[] RANGES = { 16, 32, 64, 128 };

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null until the first get; reload replaces it, so a reference kept from an earlier get can go
     * stale.
     */
    private static Settings current;

    public boolean minimap = true;
    public Size minimapSize = Size.MEDIUM;
    public Corner minimapCorner = Corner.TOP_RIGHT;
    /** Index into {@link #ZOOMS}. */
    public int minimapZoom = 3; // 2.0
    public boolean compass = true;
    public boolean coordinates = true;
    public boolean biome = true;
    public boolean autoCaves = true;

    public boolean radarPlayers = true;
    public boolean radarHostile = true;
    public boolean radarNeutral = true;
    public boolean radarPassive = true;
    /**
     * Free-form in the file, but load snaps it to the nearest entry of RANGES.
     */
    public int radarRange = 32;

    public boolean waypointsOnMap = true;
    public boolean waypointsInWorld = true;
    public boolean deathMarkers = true;

    public boolean outlines = true;
    public boolean roundedFog = true;
    public boolean depthShading = true;
    /** Passed to {@link ServerRules#setAlwaysFogOfWar} by {@link #apply}. */
    public boolean alwaysFogOfWar = false;
    public Quality quality = Quality.FANCY;

    public boolean chunkGrid = false;
    public boolean slimeChunks = false;
    public SpawnSpots spawnSpots = SpawnSpots.OFF;

    public enum Quality { FANCY, FAST }
    public enum SpawnSpots { OFF, ALWAYS_DARK, AT_NIGHT_TOO }

    /**
     * Every caller, the settings screen included, gets this same object, so field edits are seen
     * by everyone until save or apply pushes them into the globals.
     */
    public static Settings get() {
        if (current == null) {
            current = load();
        }
        return current;
    }

    public static Settings reload() {
        current = load();
        return current;
    }

    public double zoom() {
        return ZOOMS[Math.max(0, Math.min(ZOOMS.length - 1, this.minimapZoom))];
    }

    /** The look these settings ask for, layered on the default or flat style. */
    public MapStyle style() {
        // The outline comes from DEFAULT even when the base is FLAT, so switching depth shading
        // off keeps the outlines.
        final MapStyle base = this.depthShading ? MapStyle.DEFAULT : MapStyle.FLAT;
        return base.withName("Settings")
                .withOutline(this.outlines ? MapStyle.DEFAULT.outline() : 0f)
                .withRoundedFog(this.roundedFog);
    }

    /** Write the settings through a temporary file, then apply them. */
    public void save() {
        final Path file = file();
        try {
            Files.createDirectories(file.getParent());
            // The whole JSON goes to the sibling first and is then moved over the real file, so a
            // failed write leaves the old config intact. If the filesystem can't move atomically,
            // the move throws and the error is only logged.
            final Path temp = file.resolveSibling("config.json.tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (final Exception e) {
            Selvevel.LOGGER.error("Couldn't save settings to {}", file, e);
        }
        // Runs even after a failed write, so the game follows the edited fields for this session.
        apply();
    }

    /** Push these settings into the live globals (render look, bake quality, fog of war). */
    public void apply() {
        MapStyle.set(this.style());
        final boolean fast = this.quality == Quality.FAST;
        // Only an actual change flips the baker and recolours the map, so repeated saves with the
        // same quality cost nothing.
        if (fast != TileBaker.fast()) {
            TileBaker.setFast(fast);
            final MapSession session = MapSession.get();
            if (session != null) {
                session.map().colorsChanged();
            }
        }
        ServerRules.setAlwaysFogOfWar(this.alwaysFogOfWar);
    }

    /**
     * A missing, unreadable or empty file, or a JSON null, leaves settings null and falls back to
     * a fresh default object.
     */
    private static Settings load() {
        final Path file = file();
        Settings settings = null;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                settings = GSON.fromJson(reader, Settings.class);
            } catch (final Exception e) {
                Selvevel.LOGGER.error("Couldn't read settings from {}; using defaults", file, e);
            }
        }
        if (settings == null) {
            settings = new Settings();
        }
        // Gson leaves an enum field null when the JSON sets it to null or names an unknown
        // constant, and later code reads these fields without null checks.
        if (settings.minimapSize == null) {
            settings.minimapSize = Size.MEDIUM;
        }
        if (settings.spawnSpots == null) {
            settings.spawnSpots = SpawnSpots.OFF;
        }
        if (settings.minimapCorner == null) {
            settings.minimapCorner = Corner.TOP_RIGHT;
        }
        if (settings.quality == null) {
            settings.quality = Quality.FANCY;
        }
        // Keeps minimapZoom a valid index, so the settings screen's cycle button can index ZOOMS
        // directly.
        settings.minimapZoom = Math.max(0, Math.min(ZOOMS.length - 1, settings.minimapZoom));
        // Snap the radar range to the nearest offered one.
        int nearest = RANGES[0];
        for (final int range : RANGES) {
            if (Math.abs(range - settings.radarRange) < Math.abs(nearest - settings.radarRange)) {
                nearest = range;
            }
        }
        settings.radarRange = nearest;
        // Applies on every load, so the globals match the file from the first get onward.
        settings.apply();
        return settings;
    }

    private static Path file() {
        // Resolved from the game directory on each call, not cached.
        return class_310.method_1551().field_1697.toPath().resolve("selvevel").resolve("config.json");
    }
}

/*
 * Keeps one world's waypoints in memory and writes the whole list as pretty-printed JSON to
 * waypoints.json in that world's folder after every change. get() caches a single store and swaps
 * it whenever WorldKey.current() names another world, while open() builds a separate store that
 * the cache never sees. The constructor loads the file record by record, repairing old records
 * with normalise, and copies a partly unreadable file aside. Edits made directly to a Waypoint
 * object are only written once changed() or another mutating method runs save().
 */
package dev.selvevel.waypoint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dev.selvevel.Selvevel;
import dev.selvevel.WorldKey;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * The world's waypoints, held once and written through on every change.
 */
public final class WaypointStore {

    /** How many death markers are kept. */
    public static final int DEATHS_KEPT = 3;

    /**
     * UUIDs are stored as plain strings; a string that UUID.fromString rejects throws inside
     * load's per-record try, so only that record is skipped and counted as damage.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(UUID.class, new TypeAdapter<UUID>() {
                @Override
                public void write(JsonWriter out, UUID value) throws IOException {
                    out.value(value.toString());
                }

                @Override
                public UUID read(JsonReader in) throws IOException {
                    return UUID.fromString(in.nextString());
                }
            })
            .create();

    /**
     * Only get() reads or replaces this field, so a store from open() never becomes the cached
     * one.
     */
    private static @Nullable WaypointStore current;

    public static @Nullable WaypointStore get() {
        String key = WorldKey.current();
        if (key == null) {
            current = null;
        } else if (current == null || !current.worldKey.equals(key)) {
            current = new WaypointStore(key);
        }
        return current;
    }

    /** The store for a given world, loaded now, without touching [get]'s cache. */
    public static WaypointStore open(String worldKey) {
        return new WaypointStore(worldKey);
    }

    private final String worldKey;
    private final Path file;
    private final List<Waypoint> waypoints = new ArrayList<>();

    private WaypointStore(String worldKey) {
        this.worldKey = worldKey;
        this.file = WorldKey.folder(worldKey).resolve("waypoints.json");
        load();
    }

    public List<Waypoint> all() {
        // This is the live list rather than a copy; adding to or removing from it directly skips
        // saving until the next save() call.
        return waypoints;
    }

    /** Waypoints that belong in one dimension. */
    public List<Waypoint> in(String dimension) {
        // The list is new on each call, but its elements are the stored objects, so editing one
        // and then calling changed() persists the edit.
        List<Waypoint> out = new ArrayList<>();
        for (Waypoint waypoint : waypoints) {
            if (waypoint.dimension.equals(dimension)) {
                out.add(waypoint);
            }
        }
        return out;
    }

    public void add(Waypoint waypoint) {
        waypoints.add(waypoint);
        if (waypoint.kind == Waypoint.Kind.DEATH) {
            // Deaths are sorted oldest first and the surplus is dropped from the front. With four
            // markers created at 1, 2, 3 and 4, the loop runs once (4 - 3) and removes the one
            // created at 1.
            List<Waypoint> deaths = new ArrayList<>(waypoints.stream().filter(w -> w.kind == Waypoint.Kind.DEATH).toList());
            deaths.sort(Comparator.comparingLong(w -> w.created));
            for (int i = 0; i < deaths.size() - DEATHS_KEPT; i++) {
                waypoints.remove(deaths.get(i));
            }
        }
        save();
    }

    /** Adds several waypoints with a single save. */
    public void addAll(List<Waypoint> added) {
        // Unlike add, this does no death-marker trimming.
        if (!added.isEmpty()) {
            waypoints.addAll(added);
            save();
        }
    }

    public void remove(Waypoint waypoint) {
        waypoints.remove(waypoint);
        save();
    }

    /** Something about a waypoint changed, save. */
    public void changed() {
        save();
    }

    // Load and save

    private void load() {
        // A file that can't be fully read is copied aside before it can be overwritten.
        if (!Files.isRegularFile(file)) {
            return;
        }
        boolean damaged = false;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Element by element, so one bad record doesn't take the rest down with it.
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonArray()) {
                damaged = true;
            } else {
                for (JsonElement element : root.getAsJsonArray()) {
                    try {
                        // A JSON null element becomes a null Waypoint, which normalise turns into
                        // a null result and so into damage.
                        Waypoint waypoint = normalise(GSON.fromJson(element, Waypoint.class));
                        if (waypoint != null) {
                            waypoints.add(waypoint);
                        } else {
                            // A record that can't be used still counts as damage.
                            damaged = true;
                        }
                    } catch (RuntimeException e) {
                        damaged = true;
                        Selvevel.LOGGER.warn("Skipping a waypoint in {} that couldn't be read: {}", file, element, e);
                    }
                }
            }
        } catch (Exception e) {
            damaged = true;
            Selvevel.LOGGER.error("Couldn't read waypoints from {}", file, e);
        }
        if (damaged) {
            // The millisecond suffix keeps each backup separate, so an earlier backup is not
            // overwritten.
            Path backup = file.resolveSibling("waypoints.json.unreadable-" + System.currentTimeMillis());
            try {
                Files.copy(file, backup);
                Selvevel.LOGGER.warn("Kept a copy of the unreadable waypoints file at {}", backup);
            } catch (IOException e) {
                Selvevel.LOGGER.error("Couldn't back up {}", file, e);
            }
        }
    }

    /** Fill in what older data may leave out; null when there is no dimension. */
    private static @Nullable Waypoint normalise(@Nullable Waypoint waypoint) {
        // The fix-ups below change the object that was just parsed; a record without a dimension
        // is rejected, since in() matches on that field.
        if (waypoint == null || waypoint.dimension == null) {
            return null;
        }
        if (waypoint.id == null) {
            waypoint.id = UUID.randomUUID();
        }
        if (waypoint.name == null || waypoint.name.isBlank()) {
            waypoint.name = "Waypoint";
        }
        if (waypoint.initials == null) {
            waypoint.initials = "";
        }
        if (waypoint.kind == null) {
            waypoint.kind = Waypoint.Kind.MANUAL;
        }
        return waypoint;
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            // Writing to a temp file and then moving it over the real one means a failed write
            // leaves the previous file whole. Where an atomic move isn't supported, Files.move
            // throws and the save is only logged.
            Path temp = file.resolveSibling("waypoints.json.tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(waypoints, writer);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | RuntimeException e) {
            // Failures are logged and not thrown, so the in-memory list stays changed even though
            // the file was not updated.
            Selvevel.LOGGER.error("Couldn't save waypoints to {}", file, e);
        }
    }
}

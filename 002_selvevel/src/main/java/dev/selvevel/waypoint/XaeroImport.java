package dev.selvevel.waypoint;

import dev.selvevel.Selvevel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1767;
import net.minecraft.class_2338;
import net.minecraft.class_2477;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_642;

import org.jspecify.annotations.Nullable;

/**
 * Imports this player's own Xaero's Minimap waypoints.
 *
 * <p>Xaero's files are plain {@code .txt}, one {@code waypoint:name:initials:x:y:z:color:disabled:type:...}
 * line per waypoint, with the dimension encoded in the {@code dim%<id>} folder that holds it; other
 * dimensions are mapped through {@link WaypointShare#ourDimension} and dropped when that finds none.
 *
 * <p>Single player reads the folder named after the save; multiplayer reads the folder named after the
 * server address ({@link #serverFolders}), or the shared folder when Xaero doesn't tell servers apart.
 * Files of one world id are merged into one candidate, unless the folder is shared or its ids are
 * per-dimension ones, in which case every file is offered on its own.
 */
public final class XaeroImport {
    /** Xaero's waypoint color ints past the chat palette (0-15 are {@link WaypointShare}'s). */
    private static final class_1767[] EXTRA_COLORS = {
            class_1767.field_7958,   // 16
            class_1767.field_7951,   // 17
            class_1767.field_7961,   // 18
            class_1767.field_7954,   // 19
            class_1767.field_7957};  // 20

    /** Automatic waypoints whose stored name is a language key like this one, fixed up to the client's text. */
    private static final Map<String, String> XAERO_NAMES = Map.of(
            "gui.xaero_deathpoint", "Latest Death",
            "gui.xaero_deathpoint_old", "Old Death");

    private static final int MAX_NAME = 32;
    private static final int MAX_INITIALS = 2;
    private static final int MAX_HORIZONTAL = 30_000_000;
    private static final int MAX_VERTICAL = 4_096;
    /** Bigger than anything a hand-kept waypoint file gets, small enough not to eat memory on a fluke. */
    private static final long MAX_FILE = 4L * 1024 * 1024;
    /** The folder Xaero uses for every server when it doesn't keep them apart by address. */
    private static final String SHARED_FOLDER = "Multiplayer_Any Address";

    /** A waypoint with the vertical data the text carried: {@code false} when Xaero stored no height. */
    public record Entry(Waypoint waypoint, boolean heightKnown) {
    }

    /**
     * One world's file(s). {@code id} is the world id from the file name, or {@code waypoints} for the flat
     * file; {@code name} is the world label carried in the file name, if any; {@code dimension} is the
     * dimension of the file, absent when several files were merged.
     */
    public record World(String id, @Nullable String name, @Nullable String dimension,
                        List<Entry> entries, boolean likely) {
        /** The world's own name, or its id where Xaero gave none. */
        public String label() {
            return name != null && !name.isBlank() ? name : id;
        }
    }

    /** What {@link #find} found: the worlds, and the one world to take without asking, if any. */
    public record Found(List<World> worlds, @Nullable World chosen) {
    }

    private XaeroImport() {
    }

    /**
     * Finds Xaero's Minimap waypoints for the world or server we are on. No folder, a Realm, unreadable
     * files and worlds with nothing usable in them yield null.
     */
    public static @Nullable Found find() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return null;
        }
        // Xaero's newer folder is tried first; the older XaeroWaypoints folder is the fallback.
        // When neither exists, existing() returns null and so does find.
        Path base = mc.field_1697.toPath().resolve("xaero").resolve("minimap");
        if (!Files.isDirectory(base)) {
            base = mc.field_1697.toPath().resolve("XaeroWaypoints");
        }
        class_1132 server = mc.method_1576();
        class_642 data = mc.method_1558();

        try {
            List<String> roots;
            if (server != null) {
                // normalize() drops a trailing "." segment, so getFileName() yields the save
                // folder's own name.
                Path save = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize();
                roots = singleplayerFolders(save.getFileName().toString());
            } else if (data != null && !data.method_52811()) {
                Path config = FabricLoader.getInstance().getConfigDir();
                roots = serverFolders(data.field_3761,
                        byAddress(config.resolve("xaero").resolve("minimap").resolve("client.cfg")));
            } else {
                return null;
            }

            class_2338 spawn = mc.field_1687.method_43126();
            // The >> 6 is a floor division by 64 that also rounds negatives down. A spawn at -1,
            // 70, 130 gives "mw-1,1,2". xaeroChoice returns it when detection is on, and it is
            // then compared with the world ids taken from file names.
            String spawnId = "mw" + (spawn.method_10263() >> 6) + "," + (spawn.method_10264() >> 6) + ","
                    + (spawn.method_10260() >> 6);
            // This height is used for waypoints stored with "~" as their height. 64 is the
            // fallback when there is no player.
            int height = mc.field_1724 != null ? mc.field_1724.method_31478() : 64;
            return find(base, roots, server != null, spawnId, height);
        } catch (IOException | RuntimeException e) {
            Selvevel.LOGGER.warn("Couldn't read Xaero's Minimap waypoints from {}", base, e);
            return null;
        }
    }

    /**
     * Reads the folder under {@code base} matching the first of {@code roots}, gathering each dimension
     * folder's {@code .txt} files by world id. Single player takes its {@code waypoints} world at once;
     * otherwise the non-empty candidates are returned, the likely one first.
     */
    public static @Nullable Found find(Path base, List<String> roots, boolean singleplayer,
                                       String spawnId, int height) throws IOException {
        Path root = existing(base, roots);
        if (root == null) {
            return null;
        }

        Map<String, List<World>> worlds = new LinkedHashMap<>();
        try (Stream<Path> dimensions = Files.list(root)) {
            // Folders are sorted so candidate order is stable between runs. The LinkedHashMap
            // keeps world ids in the order they are first seen.
            for (Path folder : dimensions.filter(Files::isDirectory).sorted().toList()) {
                String dimension = dimension(folder.getFileName().toString());
                if (dimension == null) {
                    continue;
                }
                List<Path> files;
                try (Stream<Path> list = Files.list(folder)) {
                    files = list.filter(Files::isRegularFile).sorted().toList();
                } catch (IOException | RuntimeException e) {
                    /* Permissions, a folder vanishing mid-scan: skip the folder, do not abort the
                     * whole import and lose the worlds already gathered. */
                    Selvevel.LOGGER.warn("Skipping Xaero's Minimap folder {}: can't read it", folder, e);
                    continue;
                }
                for (Path file : files) {
                    String fileName = file.getFileName().toString();
                    if (!fileName.endsWith(".txt")) {
                        continue;
                    }
                    String stem = fileName.substring(0, fileName.length() - ".txt".length());
                    String id = stem;
                    String name = null;
                    if (!stem.equals("waypoints")) {
                        // Only the first two "_" parts are used. Underscores inside a name are
                        // stored as %us%, so "mw1,2,3_My%us%Base.txt" gives id "mw1,2,3" and name
                        // "My_Base". Any stem other than "waypoints" that has no "_" is skipped.
                        String[] parts = stem.split("_");
                        if (parts.length < 2) {
                            continue;
                        }
                        id = parts[0];
                        name = parts[1].replace("%us%", "_").replace("§§", ":");
                    }
                    List<String> lines;
                    try {
                        lines = read(file);
                    } catch (IOException | RuntimeException e) {
                        Selvevel.LOGGER.warn("Skipping Xaero's Minimap file {}: can't read it", file, e);
                        continue;
                    }
                    // Each file stays its own World with its dimension, so per-dimension mode can
                    // offer it alone, while merge() can still join files by id.
                    worlds.computeIfAbsent(id, key -> new ArrayList<>())
                            .add(new World(id, name, dimension, parse(lines, dimension, height), false));
                }
            }
        }

        /* Single player: the flat waypoints files make the one world, taken without asking. */
        if (singleplayer && worlds.containsKey("waypoints")) {
            // In this branch, an empty flat world returns null even when other ids hold waypoints.
            World world = merge("waypoints", worlds.get("waypoints"), true);
            return world.entries().isEmpty() ? null : new Found(List.of(world), world);
        }

        // The name is compared case-insensitively, as existing() matched it.
        boolean shared = root.getFileName().toString().equalsIgnoreCase(SHARED_FOLDER);
        boolean perDimension = shared || worlds.keySet().stream()
                .anyMatch(worldId -> worldId.startsWith("mw$") || worldId.startsWith("cm$"));
        // A likely world is only worked out when files are merged by id. Shared or per-dimension
        // folders never get one.
        String likely = !singleplayer && !shared && !perDimension
                ? xaeroChoice(root.resolve("config.txt"), spawnId) : null;
        List<World> candidates = new ArrayList<>();
        for (Map.Entry<String, List<World>> worldEntry : worlds.entrySet()) {
            if (perDimension) {
                /* Every file of this folder is offered on its own. */
                candidates.addAll(worldEntry.getValue());
            } else {
                /* One candidate per world id, Xaero's current world marked likely. */
                candidates.add(merge(worldEntry.getKey(), worldEntry.getValue(),
                        worldEntry.getKey().equals(likely)));
            }
        }
        candidates.removeIf(candidate -> candidate.entries().isEmpty());
        // false sorts before true, so likely worlds come first. List.sort is stable, so the rest
        // keep folder and file order.
        candidates.sort(Comparator.comparing((World candidate) -> !candidate.likely())); /* stable: likely first */
        return candidates.isEmpty() ? null : new Found(candidates, null);
    }

    /** One world's files, read as one world that happens to span them. */
    private static World merge(String id, List<World> files, boolean likely) {
        // Entries keep file order. The merged world has a null dimension, which the screen shows
        // as all dimensions.
        List<Entry> entries = files.stream().flatMap(world -> world.entries().stream()).toList();
        /* The first file name that carries a world name gives it. */
        String name = files.stream().map(World::name).filter(n -> n != null).findFirst().orElse(null);
        return new World(id, name, null, entries, likely);
    }

    /**
     * Xaero's current multiworld id, per {@code config.txt}'s {@code key:value} lines: with detection on it
     * is where we stand, otherwise the default id it names. Unreadable or silent means we cannot know.
     */
    private static @Nullable String xaeroChoice(Path config, String spawnId) {
        if (!Files.isRegularFile(config)) {
            return null;
        }
        List<String> lines;
        try {
            lines = read(config);
        } catch (IOException | RuntimeException e) {
            Selvevel.LOGGER.warn("Couldn't read Xaero's Minimap world config {}", config, e);
            return null;
        }
        boolean detection = false;
        String pinned = null;
        for (String line : lines) {
            // Only the part before a second ":" is read as the value. Later lines override earlier
            // ones.
            String[] parts = line.split(":");
            if (parts.length >= 2 && parts[0].equals("usingMultiworldDetection")) {
                detection = parts[1].equals("true");
            } else if (parts.length >= 2 && parts[0].equals("defaultMultiworldId")) {
                pinned = parts[1];
            }
        }
        // With detection on, the spawn id wins even when a default id is named. If no file carries
        // that id, no candidate is marked likely.
        return detection ? spawnId : pinned;
    }

    /** Xaero's {@code differentiate_by_server_address} option as its config says, else null. */
    static @Nullable Boolean byAddress(Path clientConfig) {
        if (!Files.isRegularFile(clientConfig)) {
            return null;
        }
        List<String> lines;
        try {
            lines = read(clientConfig);
        } catch (IOException | RuntimeException e) {
            Selvevel.LOGGER.warn("Couldn't read Xaero's Minimap options {}", clientConfig, e);
            return null;
        }
        for (String line : lines) {
            // A line with more than one "=" is ignored. The first matching line decides.
            String[] parts = line.split("=");
            if (parts.length == 2 && parts[0].trim().equals("differentiate_by_server_address")) {
                return parts[1].trim().equals("true");
            }
        }
        return null;
    }

    private static List<String> read(Path file) throws IOException {
        // An oversized file reads as empty, so it yields no waypoints instead of an error.
        if (Files.size(file) > MAX_FILE) {
            Selvevel.LOGGER.warn("Skipping {}: too big for a Xaero's Minimap file", file);
            return List.of();
        }
        return Files.readAllLines(file, StandardCharsets.UTF_8);
    }

    /** The first of our candidate folders that Xaero's folder actually has, case-insensitive. */
    private static @Nullable Path existing(Path base, List<String> names) throws IOException {
        if (!Files.isDirectory(base)) {
            return null;
        }
        List<Path> folders;
        try (Stream<Path> list = Files.list(base)) {
            folders = list.filter(Files::isDirectory).toList();
        }
        // The outer loop runs over names, so the caller's preference order wins over directory
        // listing order.
        for (String name : names) {
            for (Path folder : folders) {
                if (folder.getFileName().toString().equalsIgnoreCase(name)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Candidate single-player folders for the save folder we are in, newest escape scheme first: new
     * Xaero escapes {@code [ ]} as literal {@code %lb% %rb%}, old Xaero left them raw.
     */
    public static List<String> singleplayerFolders(String saveFolder) {
        // "My_World [1]" gives older "My%us%World [1]" and newer "My%us%World %lb%1%rb%". Without
        // brackets the two are equal and only one is returned.
        String older = saveFolder.replace("_", "%us%").replace("/", "%fs%").replace("\\", "%bs%");
        String newer = older.replace("[", "%lb%").replace("]", "%rb%");
        return newer.equals(older) ? List.of(newer) : List.of(newer, older);
    }

    /**
     * Candidate server folders for our address, newest conversion first. {@code byAddress} false means
     * Xaero keeps every server in {@link #SHARED_FOLDER}; true means only the per-address folders. Unknown
     * adds the shared folder after them.
     */
    public static List<String> serverFolders(String address, @Nullable Boolean byAddress) {
        if (Boolean.FALSE.equals(byAddress)) {
            return List.of(SHARED_FOLDER);
        }
        List<String> names = new ArrayList<>();
        // Duplicates are skipped, so an address that converts the same under several versions is
        // tried once.
        for (int version = 4; version >= 0; version--) {
            String name = serverFolder(address, version);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        if (byAddress == null) {
            names.add(SHARED_FOLDER);
        }
        return names;
    }

    private static String serverFolder(String address, int version) {
        String ip = address;
        // From version 1, an address with two or more ":" is cut at "]:", and +1 points at the
        // ":". With no "]:", this gives 0 and nothing is cut. Version 0 always cuts at the first
        // ":", so "a.b:25565" becomes "a.b" under every version.
        int portColon = version >= 1 && ip.indexOf(':') != ip.lastIndexOf(':') ? ip.lastIndexOf("]:") + 1 : ip.indexOf(':');
        if (portColon > 0) {
            ip = ip.substring(0, portColon);
        }
        while (ip.endsWith(".")) {
            ip = ip.substring(0, ip.length() - 1);
        }
        if (version >= 2) {
            ip = ip.replace("[", "").replace("]", "");
        }
        // Colons that are still present become "§" before version 3 and "." from version 3 on.
        ip = ip.replace(":", version < 3 ? "§" : ".").replace("_", "%us%").replace("/", "%fs%").replace("\\", "%bs%");
        if (version >= 4) {
            /* Trailing dots become commas. */
            ip = ip.trim();
            int end = ip.length();
            while (end > 0 && ip.charAt(end - 1) == '.') {
                end--;
            }
            // Length is kept: "abc.." becomes "abc,,".
            ip = ip.substring(0, end) + ",".repeat(ip.length() - end);
        }
        // An address that reduces to nothing maps to this fixed folder name.
        return "Multiplayer_" + (ip.isEmpty() ? "Empty Address" : ip);
    }

    /**
     * The dimension a Xaero folder holds as a registry id: vanilla's three by fixed names, anything else
     * by {@link WaypointShare#ourDimension}, or null when there is none.
     */
    static @Nullable String dimension(String folder) {
        return switch (folder) {
            case "dim%0", "Overworld" -> "minecraft:overworld";
            case "dim%-1", "Nether" -> "minecraft:the_nether";
            case "dim%1", "The End" -> "minecraft:the_end";
            default -> {
                // Non-vanilla folders must start with "dim%" and contain "$". Commas are turned
                // back into dots before the lookup.
                if (!folder.startsWith("dim%") || !folder.contains("$")) {
                    yield null;
                }
                yield WaypointShare.ourDimension(folder.replace(',', '.'));
            }
        };
    }

    /** The worthwhile waypoints written in these lines, in file order. */
    static List<Entry> parse(List<String> lines, String dimension, int height) {
        List<Entry> entries = new ArrayList<>();
        for (String line : lines) {
            String[] args = line.split(":");
            // Lines with fewer than 10 fields are skipped, even though field 9 is never read. The
            // prefix is matched case-insensitively.
            if (args.length < 10 || !args[0].equalsIgnoreCase("waypoint")) {
                continue;
            }
            try {
                int x = Integer.parseInt(args[3]);
                // "~" marks a missing height. The caller's height fills y, and heightKnown tells
                // missing() to ignore it.
                boolean heightKnown = !args[4].equals("~");
                int y = heightKnown ? Integer.parseInt(args[4]) : height;
                int z = Integer.parseInt(args[5]);
                int color = Integer.parseInt(args[6]);
                int type = Integer.parseInt(args[8]);
                /* Skip type 3, type 0 flagged in field 13, and anything past the 30M/4096 bounds. */
                if (type == 3
                        || (type == 0 && args.length > 13 && args[13].equals("true"))
                        || Math.abs(x) > MAX_HORIZONTAL || Math.abs(z) > MAX_HORIZONTAL
                        || Math.abs(y) > MAX_VERTICAL) {
                    continue;
                }
                // The language-key lookup runs on the raw stored name before chatSafe. The text is
                // trimmed both before and after the cut to MAX_NAME, and an empty result becomes
                // "Waypoint".
                String name = WaypointShare.cut(WaypointShare.chatSafe(name(args[1].replace("§§", ":"))).trim(), MAX_NAME).trim();
                Waypoint waypoint = new Waypoint(name.isEmpty() ? "Waypoint" : name, x, y, z, dimension,
                        WaypointShare.nearestPaletteColor(color(color)));
                String initials = WaypointShare.cut(WaypointShare.chatSafe(args[2].replace("§§", ":")).trim(), MAX_INITIALS);
                if (!initials.isEmpty()) {
                    waypoint.initials = initials;
                }
                // Field 7 is the disabled flag, so any value but "true" counts as visible.
                waypoint.visible = !args[7].equals("true");
                if (type == 1 || type == 2) { // death and old death
                    waypoint.kind = Waypoint.Kind.DEATH;
                }
                entries.add(new Entry(waypoint, heightKnown));
            } catch (NumberFormatException ignored) {
                /* one bad line must not cost the rest */
            }
        }
        return entries;
    }

    /**
     * Xaero's generated waypoints store a language key as the name ({@code gui.xaero_deathpoint}); fall
     * back to the fixed text when the client has no translation for it; real names pass through.
     */
    private static String name(String stored) {
        String fallback = XAERO_NAMES.get(stored);
        // Only names listed in XAERO_NAMES are looked up; the fixed text is used when the client
        // has no translation.
        return fallback == null ? stored : class_2477.method_10517().method_4679(stored, fallback);
    }

    /**
     * Xaero color int to a color: 0-15 are the chat palette ({@link WaypointShare#chatColor}), 16-20
     * Xaero's extras. Out-of-range ints clamp to the nearest end.
     */
    static int color(int index) {
        // The clamp runs from 0 to 20: -3 becomes 0, 25 becomes 20, and 18 takes EXTRA_COLORS[2].
        int clamped = Math.max(0, Math.min(15 + EXTRA_COLORS.length, index));
        return clamped < 16 ? WaypointShare.chatColor(clamped) : EXTRA_COLORS[clamped - 16].method_16357();
    }

    /**
     * The waypoints of an offered world our store lacks. A match is the same place, dimension and kind
     * (and name, unless a death), with the height only when Xaero stored one ({@code ~} means it didn't).
     */
    public static List<Waypoint> missing(World world, WaypointStore store) {
        Set<String> exact = new HashSet<>();
        Set<String> anyHeight = new HashSet<>();
        for (Waypoint w : store.all()) {
            exact.add(key(w, true));
            anyHeight.add(key(w, false));
        }
        List<Waypoint> out = new ArrayList<>();
        for (Entry entry : world.entries()) {
            Waypoint incoming = entry.waypoint();
            // An entry without a height matches any stored waypoint at the same x and z, whatever
            // its y. Adding accepted entries to both sets drops repeats within the world itself.
            boolean present = entry.heightKnown() ? exact.contains(key(incoming, true)) : anyHeight.contains(key(incoming, false));
            if (!present) {
                out.add(incoming);
                exact.add(key(incoming, true));
                anyHeight.add(key(incoming, false));
            }
        }
        return out;
    }

    private static String key(Waypoint w, boolean height) {
        // Deaths match without their name.
        String what = w.kind == Waypoint.Kind.DEATH ? "death" : "name|" + w.name;
        return w.dimension + "|" + w.x + "|" + (height ? w.y : "") + "|" + w.z + "|" + what;
    }

    /** Copies the world's missing waypoints into our store. */
    public static List<Waypoint> importInto(World world, WaypointStore store) {
        // The store receives fresh objects, not the ones held by the World, whose entries the
        // screen keeps reading for its counts.
        List<Waypoint> added = missing(world, store).stream().map(XaeroImport::copy).toList();
        store.addAll(added);
        Selvevel.LOGGER.info("Imported {} waypoints from Xaero's Minimap world {}", added.size(), world.id());
        return added;
    }

    private static Waypoint copy(Waypoint from) {
        Waypoint to = new Waypoint(from.name, from.x, from.y, from.z, from.dimension, from.color);
        to.initials = from.initials;
        to.visible = from.visible;
        to.kind = from.kind;
        return to;
    }
}

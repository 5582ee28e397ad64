package dev.selvevel;

import dev.selvevel.mixin.BiomeManagerAccessor;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_638;
import net.minecraft.class_642;

import org.jspecify.annotations.Nullable;

/**
 * A world's folder.
 *
 * <p>A singleplayer world is named by its save folder; a server's world by the level ID the server sends,
 * or failing that by its seed.
 */
public final class WorldKey {
    /**
     * How long to wait for the server to name a world: longer before it has sent any ID, shorter after.
     */
    private static final long FIRST_WAIT_MS = 3_000;
    /**
     * Example: before any ID has arrived, a level waits 3 s from when its Naming was made; once
     * one has arrived, later levels wait 1 s.
     */
    private static final long LATER_WAIT_MS = 1_000;

    private static final class Naming {
        /** The ID the server names the world by, once it has. */
        @Nullable
        Integer id;
        /**
         * The wait is timed from the first time this level is asked about or named, not from
         * joining.
         */
        final long since = System.currentTimeMillis();
        /** Whether the name has been settled; once it is, it stays. */
        boolean decided;
        /** The ID the world is named by once settled, if there was one. */
        @Nullable
        Integer named;
    }

    /** Weakly keyed, so entries go with their levels. */
    private static final Map<class_638, Naming> LEVELS = new WeakHashMap<>();

    /** The last level ID the server sent on this connection. */
    private static @Nullable Integer lastId;

    /**
     * Whether the server we're on has named a world before, judged from the folders on disk.
     */
    private static @Nullable Boolean namedBefore;

    /**
     * Whether this server was waited on and sent no level ID, so there's no more waiting for one.
     */
    private static boolean silent;

    /**
     * The last key handed out and what it was worked out from, so a repeated call skips rebuilding it.
     */
    private static @Nullable Last last;

    private WorldKey() {
    }

    /**
     * The key of whichever world we're on, or {@code null} if there's none or the server may still name it.
     */
    public static @Nullable String current() {
        return current(class_310.method_1551().field_1687);
    }

    public static @Nullable String current(@Nullable class_638 level) {
        class_310 mc = class_310.method_1551();

        class_1132 server = mc.method_1576();
        if (server != null) {
            // Singleplayer matches on the server alone; level, address and ID are passed as null
            // and realm as false, matching what is stored below.
            if (last != null && last.matches(server, null, null, false, null)) {
                return last.key;
            }
            // Only the save folder's last path element is used, so two saves with the same folder
            // name share a key.
            String key = key("singleplayer", server.method_27050(class_5218.field_24188).toAbsolutePath().normalize()
                .getFileName().toString());
            last = new Last(new WeakReference<>(server), null, null, false, null, key);
            return key;
        }

        class_642 data = mc.method_1558();
        if (data == null || level == null) {
            return null;
        }

        Naming naming = LEVELS.computeIfAbsent(level, l -> new Naming());
        // Once decided, a later ID never changes this level's key; serverLevelId only logs it.
        if (!naming.decided) {
            if (naming.id == null && expectingId(naming, data)) {
                return null;
            }
            naming.decided = true;
            // A level with no ID of its own after the wait takes the last ID seen on this
            // connection; if that is null too, the seed names it.
            naming.named = naming.id != null ? naming.id : lastId;
        }

        Integer id = naming.named;
        boolean realm = data.method_52811();
        // Address and realm flag are compared as well as the object, so a change to either in the
        // same server data gives a new key.
        if (last != null && last.matches(data, level, data.field_3761, realm, id)) {
            return last.key;
        }

        String key = id != null ? idKey(data, id) : seedKey(data, level);
        last = new Last(new WeakReference<>(data), new WeakReference<>(level), data.field_3761, realm, id, key);
        return key;
    }

    /**
     * The last key handed out, with weak references to what it was worked out from.
     */
    private record Last(WeakReference<Object> source, @Nullable WeakReference<class_638> level,
        @Nullable String ip, boolean realm, @Nullable Integer id, String key) {
        boolean matches(Object source, @Nullable class_638 level, @Nullable String ip, boolean realm,
            @Nullable Integer id) {
            // Compared by identity; a cleared reference reads null and never matches a live
            // object.
            return this.source.get() == source
                && (this.level == null ? level == null : this.level.get() == level)
                && Objects.equals(this.ip, ip)
                && this.realm == realm
                && Objects.equals(this.id, id);
        }
    }

    /** Whether the world is still being waited on, rather than simply not nameable at all. */
    public static boolean waiting(@Nullable class_638 level) {
        Naming naming = level == null ? null : LEVELS.get(level);
        return naming != null && !naming.decided;
    }

    private static boolean expectingId(Naming naming, class_642 data) {
        // With no channel listened on, no ID can arrive, so there is nothing to wait for.
        if (silent || !XaeroChannels.listening()) {
            return false;
        }

        // Wait only if the server may send an ID at all.
        if (lastId == null && !XaeroChannels.serverMayNameWorlds() && !namedBefore(data)) {
            return false;
        }
        if (System.currentTimeMillis() - naming.since < (lastId == null ? FIRST_WAIT_MS : LATER_WAIT_MS)) {
            return true;
        }
        // Only a server that has never sent an ID is marked silent; after one has, a timeout just
        // falls back to the last ID.
        if (lastId == null) {
            silent = true;
            Selvevel.LOGGER.info("The server sent no level ID, so its world is named by its seed");
        }
        return false;
    }

    /**
     * Whether a folder keyed by one of this server's level IDs already exists, meaning it has sent one before.
     */
    private static boolean namedBefore(class_642 data) {
        if (namedBefore == null) {
            String prefix = idPrefix(data);
            // Looked up once per connection; onJoinOrLeave resets it.
            try (Stream<Path> worlds = Files.list(class_310.method_1551().field_1697.toPath().resolve("selvevel"))) {
                // The prefix holds the address and its hash, so only this server's ID folders
                // count.
                namedBefore = worlds.anyMatch(world -> world.getFileName().toString().startsWith(prefix));
            } catch (IOException e) {
                // The folder may not exist yet.
                namedBefore = false;
            }
        }
        return namedBefore;
    }

    private static String address(class_642 data) {
        return key(data.method_52811() ? "realms" : "server", data.field_3761);
    }

    private static String idPrefix(class_642 data) {
        return address(data) + "-id-";
    }

    private static String idKey(class_642 data, int id) {
        // Always 8 lowercase digits: 255 gives "000000ff", -1 gives "ffffffff".
        return idPrefix(data) + HexFormat.of().toHexDigits(id);
    }

    private static String seedKey(class_642 data, class_638 level) {
        return address(data) + "-world-"
            + HexFormat.of().toHexDigits(((BiomeManagerAccessor) level.method_22385()).selvevel$biomeZoomSeed());
    }

    /**
     * Takes the level ID the server names its current world by.
     */
    public static void serverLevelId(int id) {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        class_642 data = mc.method_1558();
        // Singleplayer worlds are named by their save folder, so IDs are ignored there.
        if (level == null || data == null || mc.method_1576() != null) {
            return;
        }

        // Made at once, so later sessions can tell this server names its worlds.
        try {
            // This folder is what namedBefore looks for in later sessions.
            Files.createDirectories(folder(idKey(data, id)));
        } catch (IOException e) {
            Selvevel.LOGGER.warn("Couldn't make the folder for this server's world {}", HexFormat.of().toHexDigits(id), e);
        }

        Naming naming = LEVELS.computeIfAbsent(level, l -> new Naming());
        lastId = id;
        silent = false;
        // A repeated ID changes nothing beyond refreshing lastId and silent.
        if (Integer.valueOf(id).equals(naming.id)) {
            return;
        }
        naming.id = id;
        if (!naming.decided) {
            Selvevel.LOGGER.info("The server names this world {}", HexFormat.of().toHexDigits(id));
        } else if (!Integer.valueOf(id).equals(naming.named)) {
            Selvevel.LOGGER.info(
                "The server named this world {} after its map opened, so the name applies from the next world on",
                HexFormat.of().toHexDigits(id)
            );
        }
    }

    public static void onJoinOrLeave() {
        // Runs on both joining and leaving, so no naming state carries from one server to the
        // next.
        LEVELS.clear();
        lastId = null;
        namedBefore = null;
        silent = false;
    }

    public static Path folder(String key) {
        return class_310.method_1551().field_1697.toPath().resolve("selvevel").resolve(key);
    }

    /**
     * A readable directory name, with a short hash of the full identity to keep it unique.
     */
    public static String key(String kind, String identity) {
        // Example: key("singleplayer", "My World!") gives "singleplayer-my_world_-" and then the
        // first 8 hex digits of the SHA-256 of "singleplayer:My World!".
        return kind + "-" + sanitize(identity) + "-" + hash(kind + ":" + identity);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            // Only the first 4 bytes, as 8 hex digits.
            return HexFormat.of().formatHex(digest, 0, 4);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** Only for readability; the hash keeps the full identity. */
    private static String sanitize(String name) {
        // Each run of other characters becomes one underscore: "My World!" becomes "my_world_". A
        // name with no characters at all becomes "unnamed".
        String cleaned = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
        return cleaned.isEmpty() ? "unnamed" : cleaned;
    }
}

/*
 * Resolves a skin record for a player id. A live, non-default texture from the connection's player
 * list wins; failing that, a copy held in memory is used; otherwise a PNG from the disk cache is
 * loaded on the CommunityClient worker while a fallback is returned. Live textures are read back
 * from the GPU and written to that cache file, at most once per SNAPSHOT_INTERVAL per player.
 * Worker tasks touch none of the static maps directly and post every change back through execute.
 * trim keeps memory within MAX_AVATARS and releases textures that the disk path registered.
 */
package com.norlario.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_8685;

import org.lwjgl.opengl.GL11;
import org.slf4j.LoggerFactory;

/**
 * Per-player skins kept in an access-ordered map capped at MAX_AVATARS. Entries whose comp_1626 id
 * has method_12836 equal to "norlario" come from the disk cache and are released with
 * method_4615 when dropped or replaced.
 */
final class CommunityAvatars {
    /**
     * Upper bound on memory; trim evicts entries beyond it.
     */
    private static final int MAX_AVATARS = 128;
    /**
     * Three seconds in nanoseconds, the minimum gap between two read-backs of the same player's
     * texture.
     */
    private static final long SNAPSHOT_INTERVAL = 3_000_000_000L;
    /**
     * Ten seconds in nanoseconds; after a disk load that left nothing in memory, get waits this
     * long before trying again.
     */
    private static final long RETRY_INTERVAL = 10_000_000_000L;
    /**
     * The third argument selects access order, so both get and put move an id to the end and trim
     * evicts from the front, the least recently used entry.
     */
    private static final Map<UUID, class_8685> memory = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * Texture id last written to the cache file per player; get skips the snapshot while the live
     * texture equals it.
     */
    private static final Map<UUID, class_2960> saved = new HashMap<>();
    /**
     * Players whose cache write is queued or running, holding the texture id being written.
     */
    private static final Map<UUID, class_2960> saving = new HashMap<>();
    /**
     * Per player, the nanoTime before which snapshot returns without doing anything.
     */
    private static final Map<UUID, Long> snapshotAfter = new HashMap<>();
    /**
     * Ids with a disk load in flight; add returning false is what stops a second load from
     * starting.
     */
    private static final Set<UUID> loading = new HashSet<>();
    /**
     * Per player, the nanoTime before which no disk load is retried.
     */
    private static final Map<UUID, Long> missing = new HashMap<>();

    static class_8685 get(UUID id) {
        class_310 c = class_310.method_1551();
        // Null when there is no connection handler or the player list has no entry for this id.
        class_640 entry = c.method_1562() == null ? null : c.method_1562().method_2871(id);
        class_8685 current = entry == null ? null : entry.method_52810();
        // Only a non-default live texture is taken; a player showing a default texture falls
        // through to the memory or disk copy.
        if (current != null && !isDefault(current.comp_1626())) {
            missing.remove(id);
            class_8685 previous = memory.put(id, current);
            // The replaced texture is released only when it differs from the new one and came from
            // the disk path, which registers under the "norlario" namespace.
            if (previous != null && !previous.comp_1626().equals(current.comp_1626()) && previous.comp_1626().method_12836().equals("norlario")) {
                c.method_1531().method_4615(previous.comp_1626());
            }
            // Writes only when the file does not already hold this texture and no write is
            // pending.
            if (!current.comp_1626().equals(saved.get(id)) && !saving.containsKey(id)) {
                snapshot(id, current);
            }
            trim();
            return current;
        }
        // get also refreshes the access order, so a skin that is shown often survives trim.
        class_8685 hit = memory.get(id);
        if (hit != null) {
            return hit;
        }
        // A missing deadline defaults to 0, so a first request loads at once; loading.add makes
        // concurrent requests share one load.
        if (System.nanoTime() >= missing.getOrDefault(id, 0L) && loading.add(id)) {
            boolean queued = CommunityClient.work(() -> {
                try {
                    // Without a file nothing is registered, and the finally block below sets a
                    // retry deadline.
                    if (!Files.isRegularFile(file(id))) {
                        return;
                    }
                    class_1011 image = class_1011.method_49277(Files.readAllBytes(file(id)));
                    // Both sides must be between 32 and 512 pixels: 64x64 passes, while 16x16 and
                    // 1024x1024 are closed and dropped.
                    if (image.method_4307() < 32 || image.method_4323() < 32 || image.method_4307() > 512 || image.method_4323() > 512) {
                        image.close();
                        return;
                    }
                    c.execute(() -> {
                        // A live skin may have been stored while the file was being read; it wins,
                        // and the decoded image is closed.
                        if (memory.containsKey(id)) {
                            image.close();
                            return;
                        }
                        // One key per player (the UUID without hyphens), so a later load registers
                        // under the same id.
                        class_2960 key = class_2960.method_60655("norlario", "community/avatar_" + id.toString().replace("-", ""));
                        c.method_1531().method_4616(key, new class_1043(image));
                        memory.put(id, new class_8685(key, null, null, null, class_8685.class_7920.field_41123, false));
                        trim();
                    });
                } catch (Exception e) {
                    LoggerFactory.getLogger("NorlaRio").debug("Cached avatar unavailable", e);
                } finally {
                    // Runs on success, failure and exception alike. It is queued after the
                    // registration task above, and it sets a retry deadline when memory still has
                    // no entry for the id.
                    c.execute(() -> {
                        loading.remove(id);
                        if (!memory.containsKey(id)) {
                            // Clearing everything at 128 entries bounds the map, at the cost of
                            // forgetting every pending deadline.
                            if (missing.size() >= 128) {
                                missing.clear();
                            }
                            missing.put(id, System.nanoTime() + RETRY_INTERVAL);
                        }
                    });
                }
            });
            // A load the full queue refused is not pending, so a later get starts it again.
            if (!queued) loading.remove(id);
        }
        // If the live entry held a default texture, that entry is returned; with no entry at all,
        // the result comes from class_1068.method_4648(id).
        return current == null ? class_1068.method_4648(id) : current;
    }

    /**
     * True only in the "minecraft" namespace: "textures/entity/player/wide/steve.png" matches, and
     * so do the two exact steve and alex paths, while any other namespace gives false.
     */
    static boolean isDefault(class_2960 texture) {
        String path = texture.method_12832();
        return texture.method_12836().equals("minecraft") && (path.startsWith("textures/entity/player/")
            || path.equals("textures/entity/steve.png") || path.equals("textures/entity/alex.png"));
    }

    /**
     * The GL calls act on the current OpenGL context, so this has effect only when get runs on the
     * thread that holds it.
     */
    private static void snapshot(UUID id, class_8685 skin) {
        // The deadline is set before the read-back is tried, so a failed or rejected attempt still
        // waits SNAPSHOT_INTERVAL.
        if (System.nanoTime() < snapshotAfter.getOrDefault(id, 0L)) {
            return;
        }
        if (snapshotAfter.size() >= 128) {
            snapshotAfter.clear();
        }
        snapshotAfter.put(id, System.nanoTime() + SNAPSHOT_INTERVAL);
        class_310 c = class_310.method_1551();
        // The previous binding is saved so the finally block can restore it; without this, the
        // caller's bound texture would change.
        int old = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            RenderSystem.bindTexture(c.method_1531().method_4619(skin.comp_1626()).method_4624());
            // Level 0 gives the full-size dimensions, checked against the same 32 to 512 range the
            // loader enforces.
            int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            if (w < 32 || h < 32 || w > 512 || h > 512) {
                return;
            }
            // The image is filled by method_4327 while the skin texture is still bound, before
            // finally restores the old binding.
            class_1011 image = new class_1011(w, h, false);
            image.method_4327(0, false);
            // Marked before queueing, so get does not start a second write for this player
            // meanwhile.
            saving.put(id, skin.comp_1626());
            boolean queued = CommunityClient.work(() -> {
                boolean written = false;
                // try-with-resources closes the image whether or not the write succeeds.
                try (class_1011 resource = image) {
                    Files.createDirectories(file(id).getParent());
                    // The PNG goes to a sibling temp file and is then moved over the cache file,
                    // so the loader never reads a half-written file; file systems without atomic
                    // moves get a plain replace.
                    Path tmp = file(id).resolveSibling(id + ".tmp.png");
                    image.method_4314(tmp);
                    try {
                        Files.move(tmp, file(id), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                    } catch (AtomicMoveNotSupportedException e) {
                        Files.move(tmp, file(id), StandardCopyOption.REPLACE_EXISTING);
                    }
                    written = true;
                } catch (Exception e) {
                    LoggerFactory.getLogger("NorlaRio").debug("Avatar snapshot unavailable", e);
                } finally {
                    boolean complete = written;
                    c.execute(() -> {
                        // saved changes only after a successful write, so a failed one is retried
                        // by a later get once the interval passes.
                        saving.remove(id);
                        if (complete) {
                            saved.put(id, skin.comp_1626());
                        }
                    });
                }
            });
            // A write the full queue refused: nothing else closes the image or ends the pending write.
            if (!queued) {
                image.close();
                saving.remove(id);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("NorlaRio").debug("Avatar snapshot unavailable", e);
        } finally {
            RenderSystem.bindTexture(old);
            trim();
        }
    }

    /**
     * Besides releasing textures from the disk path, eviction drops saved, so a player who comes
     * back is snapshotted again.
     */
    private static void trim() {
        while (memory.size() > MAX_AVATARS) {
            UUID first = memory.keySet().iterator().next();
            class_8685 skin = memory.remove(first);
            saved.remove(first);
            if (skin.comp_1626().method_12836().equals("norlario")) {
                class_310.method_1551().method_1531().method_4615(skin.comp_1626());
            }
        }
    }

    private static Path file(UUID id) {
        // Resolves to norlario/avatar-cache/<uuid>.png under field_1697, the same directory the
        // other files use as their base.
        return class_310.method_1551().field_1697.toPath().resolve("norlario/avatar-cache").resolve(id + ".png");
    }

    /**
     * Clears the per-id state except a pending write, so the next get reads the live entry or the
     * disk file again at once.
     */
    static void reloadForCheck(UUID id) {
        class_8685 skin = memory.remove(id);
        if (skin != null && skin.comp_1626().method_12836().equals("norlario")) {
            class_310.method_1551().method_1531().method_4615(skin.comp_1626());
        }
        saved.remove(id);
        loading.remove(id);
        missing.remove(id);
        snapshotAfter.remove(id);
    }

    /**
     * True only while the in-memory entry came from the disk cache rather than a live texture.
     */
    static boolean diskLoaded(UUID id) {
        class_8685 skin = memory.get(id);
        return skin != null && skin.comp_1626().method_12836().equals("norlario");
    }
}

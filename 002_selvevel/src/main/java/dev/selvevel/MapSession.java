package dev.selvevel;

import dev.selvevel.bake.BlockLooks;
import dev.selvevel.bake.Overlays;
import dev.selvevel.data.ChunkSnapshot;
import dev.selvevel.render.MapLevel;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_631;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;

/**
 * Owns the current level's {@link MapLevel} and everything about keeping it fed: snapshot
 * scheduling (loads, block changes, lighting) and the cave sight. Only one level is live at a
 * time; switching dimension (or world) rebuilds it.
 */
public final class MapSession {

    /** Delay before snapshotting a freshly-loaded chunk. */
    private static final long LOAD_DELAY_MS = 750;
    /** Delay before re-snapshotting a changed area, so a burst of changes merges into one snapshot. */
    private static final long CHANGE_DELAY_MS = 250;
    /** Per-tick cap on snapshot work; the rest waits a tick. */
    private static final int SNAPSHOTS_PER_TICK = 24;

    /** The active session, or {@code null} before the first level is seen. {@link #forLevel}
     *  keeps it pointed at the player's current level. */
    private static @Nullable MapSession current;

    /** Debug aid: tally each visible block change's state pair and log the tally, throttled. */
    private static final boolean DEBUG_CHANGES = Selvevel.DEBUG;
    /**
     * A sorted map, so the logged tally reads in key order.
     */
    private static final Map<String, Integer> CHANGE_TALLY = new TreeMap<>();
    private static long lastTallyLog;

    private final class_638 level;
    /** The map being filled from chunk snapshots, a limited number per tick. */
    private final MapLevel map;
    /** Pending snapshots by chunk key. Insertion order doubles as FIFO. New notices for a chunk
     *  pull its due time earlier but never push it out, so repeated edits can't hold off the
     *  snapshot indefinitely. */
    private final Map<Long, Pending> pending = new LinkedHashMap<>();
    /**
     * Kept across ticks because the hysteresis in updateUnderground depends on the previous value.
     */
    private boolean underground;
    /** The style last applied; a change that alters the look makes the map recolour. */
    private MapStyle style = MapStyle.get();

    /** Ticks counted while a player is present; drives the periodic loaded-chunk sweep. */
    private int ticks;

    /** Sight origin of the last cave flood, plus its retry cooldown (ticks), so it reruns
     *  only when the player changes block or the cooldown runs out. */
    private @Nullable class_2338 lastSightOrigin;
    private int sightCooldown;
    /** The reusable flood, kept across runs. */
    private @Nullable CaveSight sight;

    private MapSession(class_638 level, @Nullable String worldKey) {
        this.level = level;
        // Dimensions with a ceiling get a roof height; others have none.
        this.map = new MapLevel(level.method_31607(), level.method_31600(),
                level.method_8597().comp_643() ? level.method_31607() + level.method_8597().comp_653() : Integer.MIN_VALUE,
                mapFolder(level, worldKey));
    }

    /** Where this dimension's maps live: the world folder plus the dimension key. */
    private static @Nullable Path mapFolder(class_638 level, @Nullable String worldKey) {
        if (worldKey == null) return null;
        return WorldKey.folder(worldKey).resolve(WorldKey.key("dim", level.method_27983().method_29177().toString()));
    }

    /** The active session, or {@code null} before the first level is seen. */
    public static @Nullable MapSession get() {
        return current;
    }

    /** The server's overworld seed when playing single-player in the overworld, for slime-chunk
     *  overlays. Null otherwise, e.g. on multiplayer, where the client doesn't know it. */
    public @Nullable Long slimeSeed() {
        var server = class_310.method_1551().method_1576();
        return server != null && level.method_27983() == class_1937.field_25179
                ? server.method_30002().method_8412() : null;
    }

    /** Frees the current session's map. */
    public static void close() {
        if (current != null) {
            current.map.close();
            current = null;
        }
    }

    /** Per-tick: keep the session on the player's current level, follow style and block-look
     *  changes, then run the session's own tick. */
    public static void tick(class_310 mc) {
        var session = forLevel(mc.field_1687);
        if (session == null) return;
        // A style change only recolours the map when it actually changes the look.
        if (BlockLooks.get() == null) BlockLooks.build();
        else if (session.style != MapStyle.get()) {
            // looksLike ignores the name and roundedFog, so a change to only those updates the
            // stored style without recolouring.
            boolean rebake = !MapStyle.get().looksLike(session.style);
            session.style = MapStyle.get();
            if (rebake) {
                session.map.colorsChanged();
            }
        }
        else if (BlockLooks.isStale()) {
            BlockLooks.build();
            session.map.colorsChanged();
            // Take every loaded chunk again with the rebuilt looks.
            session.resnapshotLoaded();
        }
        session.tickSession(mc);
    }

    /** The session for {@code level}, (re)created whenever the player changes level. Defers
     *  while the level's world key is still pending. */
    private static @Nullable MapSession forLevel(@Nullable class_638 level) {
        // Any level change, including to null, closes the old map before a new session is built.
        if (current != null && current.level != level) {
            current.map.close();
            current = null;
        }
        if (level != null && current == null) {
            var worldKey = WorldKey.current(level);
            // Returning null leaves current null, so the next tick tries again.
            if (worldKey == null && WorldKey.waiting(level)) return null; // don't guess a folder
            current = new MapSession(level, worldKey);
            // Block looks are rebuilt for the new level.
            BlockLooks.invalidate();
        }
        return current;
    }

    /** Queues a freshly-loaded chunk for snapshotting, and re-snapshots the facing edge strip of
     *  each known neighbour that still lacks biome data from this side. */
    public static void chunkLoaded(class_638 level, class_2818 chunk) {
        MapSession session = forLevel(level);
        if (session == null) return;
        int cx = chunk.method_12004().field_9181;
        int cz = chunk.method_12004().field_9180;
        session.schedule(cx, cz, LOAD_DELAY_MS, null);
        int reach = ChunkSnapshot.BIOME_REACH; // width in blocks of the neighbour's edge strip to redo
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ChunkSnapshot around = session.map.chunk(cx + dx, cz + dz);
                // The direction is negated so the neighbour is asked about its side facing back
                // toward the new chunk.
                if ((dx != 0 || dz != 0) && around != null && !around.hasBiomesAround(-dx, -dz)) {
                    int x0 = around.chunkX << 4;
                    int z0 = around.chunkZ << 4;
                    // The strip lies on the neighbour's side facing the new chunk and spans full
                    // height. With reach 12, a west neighbour (dx = -1) redoes x0+4..x0+15 and an
                    // east one x0..x0+11, while dx = 0 spans all 16 columns.
                    int[] strip = {dx < 0 ? x0 + 16 - reach : x0, level.method_31607(), dz < 0 ? z0 + 16 - reach : z0,
                            dx > 0 ? x0 + reach - 1 : x0 + 15, level.method_31600() - 1,
                            dz > 0 ? z0 + reach - 1 : z0 + 15, MapLevel.CHANGED_SURFACE};
                    session.schedule(around.chunkX, around.chunkZ, CHANGE_DELAY_MS, strip);
                }
            }
        }
    }

    /** Queues a re-snapshot around a changed block, unless the old and new states look the same. */
    public static void blockChanged(class_638 level, class_2338 pos, class_2680 oldState, class_2680 newState) {
        // Unlike chunkLoaded, this never creates a session; changes in any other level are
        // ignored.
        if (current == null || current.level != level) return;
        BlockLooks looks = BlockLooks.get();
        int oldId = class_2248.field_10651.method_10206(oldState);
        int newId = class_2248.field_10651.method_10206(newState);
        // When the looks table is missing or either id is negative, the comparison is skipped and
        // the change is always scheduled.
        if (looks != null && oldId >= 0 && newId >= 0 && looks.sameLook(oldId, newId)) return;
        if (DEBUG_CHANGES) {
            CHANGE_TALLY.merge(oldState.method_26204() + " -> " + newState.method_26204(), 1, Integer::sum);
            long now = System.currentTimeMillis();
            // Logs at most once every 10 s; the tally is cumulative and never cleared.
            if (now - lastTallyLog > 10000L) {
                lastTallyLog = now;
                Selvevel.LOGGER.info("Visible block changes so far: {}", CHANGE_TALLY);
            }
        }
        int cx = pos.method_10263() >> 4;
        int cz = pos.method_10260() >> 4;
        // [6] flags whether the change may show on the surface view
        int surface = current.visibleFromSky(pos) ? MapLevel.CHANGED_SURFACE : 0;
        int[] box = {pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), surface};
        current.schedule(cx, cz, CHANGE_DELAY_MS, box);
        // Neighbour chunks: all of them when the light emission changed, else only those the block borders.
        boolean light = oldState.method_26213() != newState.method_26213();
        // Masking gives 0..15 for negative coordinates too: x = -1 gives lx 15 in chunk -1, since
        // the arithmetic shift above floors.
        int lx = pos.method_10263() & 0xf;
        int lz = pos.method_10260() & 0xf;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // A block on the chunk's west column (lx == 0) touches the dx = -1 chunk, and a
                // diagonal needs both edges. For example, lx = 0, lz = 15 reaches (-1,0), (0,1)
                // and (-1,1).
                boolean touches = (dx == 0 || dx == -1 && lx == 0 || dx == 1 && lx == 15)
                        && (dz == 0 || dz == -1 && lz == 0 || dz == 1 && lz == 15);
                if ((dx != 0 || dz != 0) && (light || touches)) {
                    current.schedule(cx + dx, cz + dz, CHANGE_DELAY_MS, box);
                }
            }
        }
    }

    /** Queues a re-snapshot of a chunk section whose light changed. */
    public static void lightSectionChanged(class_631 source, class_4076 section) {
        if (current == null || current.level.method_2935() != source) return;
        int x0 = section.method_19527();
        int y0 = section.method_19528();
        int z0 = section.method_19529();
        // A light change carries flag 2 only when spawn spots are shown or the map has a roof;
        // otherwise it carries no surface flag.
        int surface = current.map.spawnSpots() || current.map.hasRoof() ? MapLevel.CHANGED_SURFACE_LIGHT : 0;
        current.schedule(section.method_18674(), section.method_18687(), CHANGE_DELAY_MS,
                new int[] {x0, y0, z0, x0 + 15, y0 + 15, z0 + 15, surface});
    }

    /** Queues a re-snapshot of a whole chunk whose light was updated. */
    public static void lightUpdated(class_638 level, int chunkX, int chunkZ) {
        if (current == null || current.level != level) return;
        int x0 = chunkX << 4;
        int z0 = chunkZ << 4;
        int surface = current.map.spawnSpots() || current.map.hasRoof() ? MapLevel.CHANGED_SURFACE_LIGHT : 0;
        current.schedule(chunkX, chunkZ, CHANGE_DELAY_MS,
                new int[] {x0, level.method_31607(), z0, x0 + 15, level.method_31600() - 1, z0 + 15, surface});
    }

    /** The cave layer for a player standing at {@code feetY}: floor(feetY) + 5 snapped down to
     *  a multiple of 4. */
    public static int caveLayerFor(double feetY) {
        // For feetY 63.2 this gives floorDiv(68, 4) * 4 = 68. For feetY -10 it gives floorDiv(-5,
        // 4) = -2, so -8, where plain division would round toward zero and give -4.
        return Math.floorDiv(class_3532.method_15357(feetY) + 5, 4) * 4;
    }

    /** The layer the map should follow: the cave layer at the player's feet while underground,
     *  otherwise {@code Integer.MIN_VALUE}. */
    public int autoLayer(class_746 player) {
        return underground ? caveLayerFor(player.method_23318()) : Integer.MIN_VALUE;
    }

    public MapLevel map() {
        return map;
    }

    private static final class_2350[] DIRECTIONS = class_2350.values();

    /** Whether the player is below the surface and should follow a cave layer. Dimensions with a
     *  ceiling always count; elsewhere it is judged by sky light and sky visibility at the eye. */
    private void updateUnderground(class_746 player) {
        if (level.method_8597().comp_643()) { underground = true; return; }
        class_2338 eye = class_2338.method_49638(player.method_33571());
        int sky = level.method_8314(class_1944.field_9284, eye);
        boolean covered = !level.method_8311(eye);
        // Hysteresis: entering needs sky light below 5, leaving needs 10 or more.
        underground = underground ? covered && sky < 10 : covered && sky < 5;
    }

    public boolean isUnderground() {
        return underground;
    }

    private void tickSession(class_310 mc) {
        class_746 player = mc.field_1724;
        // Every 40 ticks pick up loaded chunks that never reached us through a load event.
        // The schedule() dedup makes repeat visits free.
        if (player != null && ticks++ % 40 == 0) {
            sweepLoadedChunks(player);
        }
        // Periodically persist the seen set.
        if (ticks % 600 == 0) {
            map.saveSeen();
        }

        // Without a player, chunk (0, 0) is passed to put as the player's chunk.
        int playerChunkX = player == null ? 0 : player.method_24515().method_10263() >> 4;
        int playerChunkZ = player == null ? 0 : player.method_24515().method_10260() >> 4;
        long now = System.currentTimeMillis();
        int budget = SNAPSHOTS_PER_TICK;
        var it = pending.entrySet().iterator();
        while (it.hasNext() && budget > 0) {
            var entry = it.next();
            Pending p = entry.getValue();
            // Entries not yet due stay queued and the scan moves on. Delays differ (0, 250 or 750
            // ms), so a later entry can fall due before an earlier one.
            if (p.due > now) continue;
            // The entry is removed before the load check, so a chunk that is no longer loaded is
            // dropped without spending budget. The periodic sweep queues it again if it is loaded
            // later and the map still lacks it.
            it.remove();
            long k = entry.getKey();
            // Reads chunk x from the high 32 bits and z from the low 32 bits (the int cast keeps
            // the low half). This must match how ChunkSnapshot.key packs the pair.
            int cx = (int) (k >> 32), cz = (int) k;
            if (level.method_2935().method_2857(cx, cz, class_2806.field_12803, false)
                    instanceof class_2818 chunk) {
                // Checked before put so that a chunk's first snapshot ignores the box and covers
                // the chunk whole.
                boolean known = map.chunk(cx, cz) != null;
                // Chunks new to the map are taken whole; known ones pass the changed box.
                map.put(ChunkSnapshot.take(chunk, level),
                        known ? p.box : null, playerChunkX, playerChunkZ);
                // Only snapshots actually taken count against the per-tick cap.
                budget--;
            }
        }

        boolean fog = ServerRules.fogOfWar(level.method_27983() == class_1937.field_25180);
        // Compared before setFogOfWar, so this logs only when the rule flips.
        if (Selvevel.DEBUG && (fog != map.fogOfWar())) {
            Selvevel.LOGGER.info("Fog of war {}; underground={}", fog, underground);
        }
        map.setFogOfWar(fog);
        // One overlay snapshot for all live toggles; slimeSeed() is null off single-player.
        Settings settings = Settings.get();
        boolean spawnSpots = settings.spawnSpots != Settings.SpawnSpots.OFF;
        boolean overlays = settings.chunkGrid || settings.slimeChunks || spawnSpots;
        // Rebuilt every tick so toggles take effect at once; it is null when every overlay is off.
        map.setOverlays(overlays ? new Overlays(slimeSeed(), spawnSpots) : null);
        map.update();
        if (player != null) {
            updateUnderground(player);
            if (underground) updateSight(player);
        }
    }

    /** Reruns the cave flood when the eye moves to another block (or the retry cooldown lapses)
     *  and hands the newly seen box to the map. */
    private void updateSight(class_746 player) {
        BlockLooks looks = BlockLooks.get();
        class_2338 origin = class_2338.method_49638(player.method_33571());
        // The cooldown only counts down while the eye stays in one block, so standing still reruns
        // the flood 41 ticks after the last run. Until block looks exist nothing runs and the
        // cooldown holds.
        boolean rerun = looks != null
                && (!origin.equals(lastSightOrigin) || sightCooldown-- <= 0);
        if (!rerun) return;
        lastSightOrigin = origin;
        sightCooldown = 40;
        if (sight == null) sight = new CaveSight(level);
        var grew = sight.spread(looks, player.method_33571(), map.seen());
        if (Selvevel.DEBUG) {
            Selvevel.LOGGER.info("Sight from {}: visited {}, newly seen box {}",
                    origin, sight.visited(), Arrays.toString(grew));
        }
        // MAX_VALUE in the first slot means the flood found nothing newly seen.
        if (grew[0] != Integer.MAX_VALUE) {
            map.revealed(grew[0], grew[1], grew[2], grew[3], grew[4], grew[5]);
        }
    }

    /** Whether sky light reaches {@code pos} or one of its neighbours; always true in
     *  dimensions without sky light. */
    private boolean visibleFromSky(class_2338 pos) {
        if (!level.method_8597().comp_642()) return true;
        // One mutable position is reused for all six neighbour probes.
        class_2338.class_2339 probe = new class_2338.class_2339();
        if (level.method_8314(class_1944.field_9284, pos) > 0) return true;
        for (class_2350 dir : DIRECTIONS) {
            if (level.method_8314(class_1944.field_9284, probe.method_25505(pos, dir)) > 0) return true;
        }
        return false;
    }

    /** {@code box} is the changed voxel bounds (x0,y0,z0,x1,y1,z1) plus a surface flag at [6],
     *  or null when unknown. */
    private void schedule(int cx, int cz, long delayMs, int @Nullable [] box) {
        long k = ChunkSnapshot.key(cx, cz);
        long due = System.currentTimeMillis() + delayMs;
        Pending p = pending.get(k);
        if (p == null) {
            // Clones the box because blockChanged hands one array to up to nine chunks, and later
            // notices widen the stored box in place in the merge below.
            pending.put(k, new Pending(due, box == null ? null : box.clone()));
            return;
        }
        p.due = Math.min(p.due, due);
        // A whole-chunk request absorbs any box, and once an entry is whole it stays whole until
        // it is taken.
        if (p.box == null || box == null) p.box = null;
        else {
            for (int i = 0; i < 3; i++) {
                p.box[i] = Math.min(p.box[i], box[i]);
                p.box[i + 3] = Math.max(p.box[i + 3], box[i + 3]);
            }
            // Bitwise OR keeps each flag bit raised once any merged notice set it: 1 comes from
            // block changes and biome strips, 2 from light notices.
            p.box[6] |= box[6];
        }
    }

    /** A queued chunk snapshot: when it may start (later notices only pull this earlier) and
     *  what it covers (merged bounds; {@code null} = everything; {@code [6]} = surface flags). */
    private static final class Pending {
        long due;
        int @Nullable [] box;
        Pending(long due, int @Nullable [] box) { this.due = due; this.box = box; }
    }

    /** Queues snapshots for loaded chunks around the player (view distance plus a fringe) that
     *  the map doesn't hold and that aren't queued yet. */
    private void sweepLoadedChunks(class_746 player) {
        int fringe = 2; // a touch past the view distance
        int radius = mc().field_1690.method_42503().method_41753() + fringe;
        int ccx = player.method_24515().method_10263() >> 4;
        int ccz = player.method_24515().method_10260() >> 4;
        for (int cx = ccx - radius; cx <= ccx + radius; cx++) {
            for (int cz = ccz - radius; cz <= ccz + radius; cz++) {
                if (map.chunk(cx, cz) == null && !pending.containsKey(ChunkSnapshot.key(cx, cz))
                        && level.method_2935().method_2857(cx, cz, class_2806.field_12803, false) != null) {
                    schedule(cx, cz, 0, null); // due now
                }
            }
        }
    }

    /** Queues a fresh whole-chunk snapshot of every loaded chunk in range. */
    private void resnapshotLoaded() {
        var player = mc().field_1724;
        if (player == null) return;
        // Unlike the sweep, this also requeues chunks already mapped or pending. The null box
        // widens any pending entry to the whole chunk.
        int radius = mc().field_1690.method_42503().method_41753() + 2; // matches sweepLoadedChunks
        int ccx = player.method_24515().method_10263() >> 4;
        int ccz = player.method_24515().method_10260() >> 4;
        for (int cx = ccx - radius; cx <= ccx + radius; cx++) {
            for (int cz = ccz - radius; cz <= ccz + radius; cz++) {
                if (level.method_2935().method_2857(cx, cz, class_2806.field_12803, false) != null) {
                    schedule(cx, cz, 0, null); // null box: the whole chunk
                }
            }
        }
    }

    private static class_310 mc() {
        return class_310.method_1551();
    }
}

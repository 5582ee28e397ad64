/*
 * Keeps the chunk snapshots of one level, serves them to TileBaker through ChunkSource, and turns
 * block, light and setting changes into map tiles that are baked on a shared background pool and
 * uploaded as MapTile objects. Changes enter through put, lightChanged and revealed, which call
 * invalidate; it projects the changed block box into tile space and markDirty records dirty cells
 * per tile, plus surface tiles whose stored copy is outdated. Each frame callers request tiles
 * with want and then call update, which drains finished images, schedules bakes by priority, bakes
 * unsaved surface tiles in the background, clears the requests and evicts old tiles. Baker tasks
 * only read the concurrent chunk map and append to the two concurrent queues; the other maps and
 * sets are plain collections not handed to the tasks. Generation counters let update drop images
 * baked under settings that have since changed.
 */
package dev.selvevel.render;

import dev.selvevel.Selvevel;
import dev.selvevel.MapStyle;
import dev.selvevel.Projection;
import dev.selvevel.bake.BlockLooks;
import dev.selvevel.bake.ChunkSource;
import dev.selvevel.bake.Overlays;
import dev.selvevel.bake.TileBaker;
import dev.selvevel.bake.TileImage;
import dev.selvevel.bake.TileKey;
import dev.selvevel.data.ChunkSnapshot;
import dev.selvevel.data.SeenBlocks;
import dev.selvevel.data.TileStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jspecify.annotations.Nullable;

public final class MapLevel implements ChunkSource {

    /**
     * When put pushes the chunk count past this, trimChunks cuts it back to three quarters, 3072
     * chunks.
     */
    private static final int MAX_CHUNKS = 4096;
    /**
     * Above this many non-empty resident tiles, evict frees tiles until 144 (three quarters)
     * remain.
     */
    private static final int MAX_GPU_TILES = 192;
    /**
     * A dirty level-0 tile is re-baked once no new change has touched it for 350 ms, or 1500 ms
     * after its first change even while changes keep arriving.
     */
    private static final long QUIET_MS = 350;
    private static final long MAX_WAIT_MS = 1500;

    private static final AtomicInteger THREAD_ID = new AtomicInteger();
    /**
     * One baker per three processors, clamped to 1..4: 8 processors give 2, 16 give 5 clamped to
     * 4, 2 give 0 raised to 1.
     */
    private static final int BAKER_COUNT = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() / 3));
    /**
     * The pool is static, so all levels share it; threads are daemons so they do not keep the JVM
     * alive, and run just above minimum priority.
     */
    private static final ExecutorService BAKERS = Executors.newFixedThreadPool(BAKER_COUNT, task -> {
        Thread thread = new Thread(task, "selvevel-baker-" + THREAD_ID.incrementAndGet());
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY + 1);
        return thread;
    });

    private final int minY;
    private final int maxY;
    /**
     * Keyed by ChunkSnapshot.key; concurrent because baker threads read it through chunk while the
     * owning thread puts and trims.
     */
    private final ConcurrentHashMap<Long, ChunkSnapshot> chunks = new ConcurrentHashMap<>();
    /**
     * One above the highest non-empty chunk top seen so far, capped at maxY, and it only rises;
     * while it is still Integer.MIN_VALUE update schedules no bakes.
     */
    private volatile int topY = Integer.MIN_VALUE;
    private final SeenBlocks seen;
    /**
     * Null means nothing is persisted: no tile store, and the seen blocks are neither loaded nor
     * saved.
     */
    private final @Nullable Path folder;
    private @Nullable TileStore store;
    private String storeName = "";
    private volatile boolean fogOfWar;
    private volatile @Nullable Overlays overlays;

    /**
     * Bumped by setting changes; every bake carries the value current when it was queued, and
     * update discards images whose value no longer matches.
     */
    private int surfaceGeneration;
    private int caveGeneration;

    /**
     * Resident tiles; coverageVersion is bumped each time one is added, uploaded into or removed,
     * so callers can tell the coverage changed.
     */
    private final Map<TileKey, MapTile> tiles = new HashMap<>();
    private long coverageVersion;

    /**
     * Per tile, a 16 by 16 grid of 8-unit cells that need re-baking, indexed row * 16 + column,
     * with first and last change times.
     */
    private final Map<TileKey, Dirty> dirty = new HashMap<>();
    /**
     * Tiles requested this frame with the lowest priority value seen; update bakes the lowest
     * values first and clears the map afterwards.
     */
    private final Map<TileKey, Double> wanted = new HashMap<>();
    /**
     * Keys handed to the bakers whose image update has not yet drained.
     */
    private final Set<TileKey> inFlight = new HashSet<>();
    private final ConcurrentLinkedQueue<TileImage> finished = new ConcurrentLinkedQueue<>();
    /**
     * Filled by the store's overview-change callback and drained at the start of update.
     */
    private final ConcurrentLinkedQueue<TileKey> overviewChanged = new ConcurrentLinkedQueue<>();

    /**
     * Overview keys whose load came back empty; they are not loaded again until the store reports
     * a change for them.
     */
    private final Set<TileKey> emptyOverviews = new HashSet<>();
    /**
     * Surface tiles whose stored copy is outdated, mapped to the time of their last change; a
     * value of 0 makes them eligible for a background bake at once.
     */
    private final Map<TileKey, Long> unsaved = new HashMap<>();
    /**
     * Keys baked only to refresh the store, with no resident tile to upload into.
     */
    private final Set<TileKey> backgroundBakes = new HashSet<>();
    private static final long BACKGROUND_QUIET_MS = 2000;
    /**
     * Set when a trim could not remove enough chunks because they were still waiting to be saved;
     * update retries at most once per TRIM_RETRY_MS.
     */
    private boolean trimStuck;
    private long lastTrimMs;
    private static final long TRIM_RETRY_MS = 1000;

    private int playerChunkX;
    private int playerChunkZ;
    private long frame;
    private volatile boolean closed;

    /**
     * Integer.MIN_VALUE means the level has no roof.
     */
    private final int roof;

    /**
     * Bit flags read from changed[6] in put.
     */
    public static final int CHANGED_SURFACE = 1;
    public static final int CHANGED_SURFACE_LIGHT = 2;

    /**
     * Distance in blocks that a light or cave change is assumed to spread across tiles.
     */
    private static final int LIGHT_REACH = 15;

    /**
     * roof and folder are assigned before openStore because the store name depends on hasRoof;
     * fogOfWar is still false here, so a roofed level starts on the store without the fog suffix.
     */
    public MapLevel(final int minY, final int maxY, final int roof, final @Nullable Path folder) {
        this.minY = minY;
        this.maxY = maxY;
        this.roof = roof;
        this.folder = folder;
        this.store = this.openStore();
        this.seen = folder == null ? new SeenBlocks() : SeenBlocks.load(folder.resolve("seen.bin"));
    }

    @Override
    public @Nullable ChunkSnapshot chunk(final int chunkX, final int chunkZ) {
        return this.chunks.get(ChunkSnapshot.key(chunkX, chunkZ));
    }

    @Override
    public int minY() {
        return this.minY;
    }

    @Override
    public int maxY() {
        return this.maxY;
    }

    @Override
    public int topY() {
        return this.topY;
    }

    @Override
    public int roof() {
        return this.roof;
    }

    public boolean hasRoof() {
        return this.roof != Integer.MIN_VALUE;
    }

    public boolean fogOfWar() {
        return this.fogOfWar;
    }

    @Override
    public boolean isSeen(final int x, final int y, final int z) {
        return this.seen.isSeen(x, y, z);
    }

    public SeenBlocks seen() {
        return this.seen;
    }

    /**
     * Bumping caveGeneration makes bakes already queued with the old fog setting come back stale,
     * and dropTiles removes the cave tiles, or every tile on a roofed level.
     */
    public void setFogOfWar(final boolean value) {
        if (this.fogOfWar == value) {
            return;
        }
        this.fogOfWar = value;
        this.caveGeneration++;
        this.dropTiles(true);
        // For a level with a roof the store name carries a "-fog" suffix, so a fog toggle also
        // switches the store.
        this.switchStoreIfNeeded();
    }

    /**
     * A non-null change marks all cells of every resident or in-flight level-0 tile dirty so they
     * re-bake with the new overlays; clearing to null only stores the value and marks nothing.
     */
    public void setOverlays(final @Nullable Overlays overlays) {
        if (Objects.equals(overlays, this.overlays)) {
            return;
        }

        this.overlays = overlays;
        if (overlays == null) {
            return;
        }

        // Cell count of one tile's dirty grid, 16 rows of 16.
        int blocks = 16 * 16;

        Set<TileKey> keys = new HashSet<>(this.tiles.keySet());
        keys.addAll(this.inFlight);

        for (TileKey key : keys) {
            if (key.lod() == 0) {
                // A first time of 0 puts now - first past MAX_WAIT_MS, so the tile is ready at the
                // next update that wants it.
                this.dirty.computeIfAbsent(key, k -> new Dirty(0)).blocks.set(0, blocks);
            }
        }
    }

    public boolean spawnSpots() {
        Overlays o = this.overlays;
        return o != null && o.spawnSpots();
    }

    /**
     * Records the name it opened so switchStoreIfNeeded can compare, and routes the store's
     * overview changes into the queue update drains.
     */
    private @Nullable TileStore openStore() {
        if (this.folder == null) {
            return null;
        }
        this.storeName = this.storeName();
        final TileStore opened = new TileStore(this.folder.resolve(this.storeName));
        opened.onOverviewChanged(this.overviewChanged::add);
        return opened;
    }

    /**
     * The store name carries the rounded MapStyle pitch: 60 without a roof gives "surface", 45
     * gives "surface-45", a roofed level at 60 with fog gives "under-roof-60-fog".
     */
    private String storeName() {
        final long pitch = Math.round(MapStyle.get().pitchDegrees());
        if (this.hasRoof()) {
            return "under-roof-" + pitch + (this.fogOfWar ? "-fog" : "");
        }
        return pitch == 60 ? "surface" : "surface-" + pitch;
    }

    /**
     * On a name change the old store is closed and its unsaved and empty-overview records are
     * forgotten; each loaded chunk is then invalidated over its full height with terrain set, so
     * every surface tile it touches is recorded as unsaved for the new store.
     */
    private void switchStoreIfNeeded() {
        if (this.store == null || this.storeName().equals(this.storeName)) {
            return;
        }
        this.store.close();
        this.store = this.openStore();
        this.unsaved.clear();
        this.emptyOverviews.clear();
        for (final ChunkSnapshot snapshot : this.chunks.values()) {
            final int x0 = snapshot.chunkX << 4;
            final int z0 = snapshot.chunkZ << 4;
            this.invalidate(x0, Math.min(snapshot.floorY, this.topY), this.minY, z0, x0 + 15, this.topY, z0 + 15, true, true);
        }
    }

    /**
     * Both generations are bumped and every tile dropped; the store switch catches a pitch that
     * now rounds to a different name.
     */
    public void colorsChanged() {
        this.surfaceGeneration++;
        this.caveGeneration++;
        this.dropTiles(false);
        this.switchStoreIfNeeded();
    }

    private void dropTiles(final boolean cavesOnly) {
        final var it = this.tiles.entrySet().iterator();
        while (it.hasNext()) {
            final var e = it.next();
            // Surface tiles are kept out of a caves-only drop when the level has no roof.
            // Otherwise every tile goes. Dirty state goes with the tile.
            if (cavesOnly && !e.getKey().isCave() && !this.hasRoof()) {
                continue;
            }
            e.getValue().close();
            it.remove();
            this.dirty.remove(e.getKey());
            this.coverageVersion++;
        }
    }

    public long coverageVersion() {
        return this.coverageVersion;
    }

    private int generation(final TileKey key) {
        // Cave tiles, and every tile of a level with a roof, follow caveGeneration, so fog changes
        // invalidate them. Surface tiles of other levels follow surfaceGeneration.
        return key.isCave() || this.hasRoof() ? this.caveGeneration : this.surfaceGeneration;
    }

    /**
     * Only matters with fog of war on; visibleFromSky is false, so unless the level has a roof
     * only cave layers are touched.
     */
    public void revealed(final int x0, final int y0, final int z0, final int x1, final int y1, final int z1) {
        if (this.fogOfWar) {
            this.invalidate(x0, y0, y0, z0, x1, y1, z1, false, true);
        }
    }

    /**
     * y0 is passed as both the surface and the cave bottom.
     */
    public void lightChanged(final int chunkX, final int chunkZ, final int y0, final int y1) {
        final int x0 = chunkX << 4;
        final int z0 = chunkZ << 4;
        // visibleFromSky is false here, so the surface layer is skipped unless the level has
        // a roof.
        this.invalidate(x0, y0, y0, z0, x0 + 15, y1, z0 + 15, false, true);
    }

    public int chunkCount() {
        return this.chunks.size();
    }

    /**
     * A snapshot replaces any earlier one with the same key; the player chunk is kept for
     * trimChunks, which removes far chunks first.
     */
    public void put(
            final ChunkSnapshot snapshot,
            final int @Nullable [] changed,
            final int playerChunkX,
            final int playerChunkZ
    ) {
        this.chunks.put(snapshot.key(), snapshot);
        if (snapshot.maxY != Integer.MIN_VALUE && snapshot.maxY + 1 > this.topY) {
            this.topY = Math.min(this.maxY, snapshot.maxY + 1);
        }

        // A null changed array means the whole column is new: surface work starts at min(floorY,
        // topY), cave work at minY, both up to topY.
        if (changed == null) {
            final int x0 = snapshot.chunkX << 4;
            final int z0 = snapshot.chunkZ << 4;
            this.invalidate(x0, Math.min(snapshot.floorY, this.topY), this.minY, z0, x0 + 15, this.topY, z0 + 15, true, true);
        } else {
            // changed holds the box x0, y0, z0, x1, y1, z1 followed by the CHANGED_* flags
            final boolean terrain = (changed[6] & CHANGED_SURFACE) != 0
                    || (this.hasRoof() && (changed[6] & CHANGED_SURFACE_LIGHT) != 0);
            final boolean surface = terrain || (changed[6] & CHANGED_SURFACE_LIGHT) != 0;
            this.invalidate(changed[0], changed[1], changed[1], changed[2], changed[3], changed[4], changed[5], surface, terrain);
        }

        this.playerChunkX = playerChunkX;
        this.playerChunkZ = playerChunkZ;
        // While a trim is stuck, put leaves it to the timed retry in update.
        if (this.chunks.size() > MAX_CHUNKS && !this.trimStuck) {
            this.trimChunks();
        }
    }

    /**
     * Layers come from resident and in-flight tiles, plus the surface layer Integer.MIN_VALUE
     * whenever a store exists so unsaved tracking covers tiles nobody has drawn; y0 bounds surface
     * layers from below, caveY0 cave layers.
     */
    private void invalidate(
            final int x0,
            final int y0,
            final int caveY0,
            final int z0,
            final int x1,
            final int y1,
            final int z1,
            final boolean visibleFromSky,
            final boolean terrain
    ) {
        final Set<Integer> layers = new HashSet<>();
        for (final TileKey key : this.tiles.keySet()) {
            layers.add(key.layer());
        }
        for (final TileKey key : this.inFlight) {
            layers.add(key.layer());
        }
        if (this.store != null) {
            layers.add(Integer.MIN_VALUE);
        }

        final long now = System.currentTimeMillis();
        for (final int layer : layers) {

            // Every layer other than Integer.MIN_VALUE is treated as a cave layer. On a level with a
            // roof the surface layer is a cave layer too.
            final boolean cave = layer != Integer.MIN_VALUE || this.hasRoof();
            if (!cave && !visibleFromSky) {
                continue;
            }

            // Surface layers widen the box by the baker's shadow reach, cave layers by LIGHT_REACH
            // in every direction.
            final int reachX = cave ? LIGHT_REACH : TileBaker.SHADOW_REACH_X;
            final int reachZ = cave ? LIGHT_REACH : TileBaker.SHADOW_REACH_Z;
            final int reachY = cave ? LIGHT_REACH : TileBaker.SHADOW_REACH_Y;

            // A cave layer only covers the blocks from layer - CAVE_DEPTH - 1 up to layer: a
            // change at y 60..62 with caveY0 60 gives a bottom of at least 44, above a layer at
            // 40, so that layer is skipped.
            double top = y1 + 2 + (cave ? LIGHT_REACH : 0);
            double bottom = (cave ? caveY0 : y0) - 1 - reachY;
            if (layer != Integer.MIN_VALUE) {
                top = Math.min(top, layer);
                bottom = Math.max(bottom, layer - TileBaker.CAVE_DEPTH - 1);
                if (top < bottom) {
                    continue;
                }
            }
            else if (cave) {
                // the surface layer of a roofed level is cut off at the roof
                top = Math.min(top, this.roof);
            }

            // Surface layers get a further 12-block margin, including 12 extra blocks below y0.
            int around = cave ? LIGHT_REACH : 12;
            if (!cave) {
                bottom = Math.min(bottom, (cave ? caveY0 : y0) - 1 - 12);
            }
            // The u range grows left by around and right by the larger reach; v pairs the top with
            // the smallest z and the bottom with the largest z through Projection.v.
            final double u0 = x0 - 1 - around;
            final double u1 = x1 + 2 + Math.max(reachX, cave ? 0 : 12);
            final double v0 = Projection.v(top, z0 - 1 - Math.max(reachZ, cave ? 0 : 12));
            final double v1 = Projection.v(bottom, z1 + 2 + around);

            this.markDirty(layer, u0, v0, u1, v1, now, terrain);
        }
    }

    /**
     * Every surface tile in range is recorded as unsaved when terrain changed, even if not
     * resident, but dirty cells are kept only for resident or in-flight tiles; an in-flight tile
     * marked here re-bakes after its current image lands. floor keeps negative coordinates in the
     * right tile.
     */
    private void markDirty(final int layer, final double u0, final double v0, final double u1, final double v1, final long now, final boolean terrain) {
        final double units = Projection.TILE_UNITS;
        final double blockUnits = 8.0;
        final int perRow = 16;

        final int tu0 = (int) Math.floor(u0 / units);
        final int tu1 = (int) Math.floor(u1 / units);
        final int tv0 = (int) Math.floor(v0 / units);
        final int tv1 = (int) Math.floor(v1 / units);
        for (int tu = tu0; tu <= tu1; tu++) {
            for (int tv = tv0; tv <= tv1; tv++) {
                final TileKey key =
                        new TileKey(layer, tu, tv);
                if (layer == Integer.MIN_VALUE && this.store != null && terrain) {
                    this.unsaved.put(key, now);
                }
                if (!this.tiles.containsKey(key) && !this.inFlight.contains(key)) {
                    continue;
                }
                // Cell bounds are clipped to 0..15: with tu 0, u0 20 and u1 100 give columns 2 to
                // 12.
                final int bx0 = Math.max(0, (int) Math.floor((u0 - tu * units) / blockUnits));
                final int bx1 = Math.min(perRow - 1, (int) Math.floor((u1 - tu * units) / blockUnits));
                final int by0 = Math.max(0, (int) Math.floor((v0 - tv * units) / blockUnits));
                final int by1 = Math.min(perRow - 1, (int) Math.floor((v1 - tv * units) / blockUnits));
                final Dirty d = this.dirty.computeIfAbsent(key, k -> new Dirty(now));
                d.last = now;
                for (int by = by0; by <= by1; by++) {
                    // BitSet.set takes an exclusive end, hence the + 1.
                    d.blocks.set(by * perRow + bx0, by * perRow + bx1 + 1);
                }
            }
        }
    }

    /**
     * first stays at the creation time while last moves on every mark, giving the two clocks
     * update tests against QUIET_MS and MAX_WAIT_MS.
     */
    private static final class Dirty {
        final BitSet blocks = new BitSet();
        final long first;
        long last;

        Dirty(final long now) {
            this.first = now;
            this.last = now;
        }
    }

    /**
     * Sorts by negated squared chunk distance so the farthest come first, and removes until 3072
     * remain, skipping chunks whose surface tiles are unsaved or baking; if too few could go, the
     * trim is marked stuck.
     */
    private void trimChunks() {

        final int playerChunkX = this.playerChunkX;
        final int playerChunkZ = this.playerChunkZ;

        // farthest chunks first
        final List<ChunkSnapshot> all = new ArrayList<>(this.chunks.values());
        all.sort(Comparator.comparingLong(
                s -> -(sq(s.chunkX - playerChunkX) + sq(s.chunkZ - playerChunkZ))
        ));
        int excess = all.size() - (MAX_CHUNKS * 3 / 4);
        for (int i = 0; i < all.size() && excess > 0; i++) {
            if (this.waitingToSave(all.get(i))) {
                continue;
            }
            this.chunks.remove(all.get(i).key());
            excess--;
        }
        this.trimStuck = excess > 0;
        this.lastTrimMs = System.currentTimeMillis();
    }

    /**
     * Chunks with no blocks, or a level with nothing unsaved or in flight, never hold a trim back;
     * otherwise every surface tile between the chunk's projected top at its near edge and its
     * floor at its far edge is checked.
     */
    private boolean waitingToSave(final ChunkSnapshot snapshot) {
        if (this.unsaved.isEmpty() && this.inFlight.isEmpty() || snapshot.maxY == Integer.MIN_VALUE) {
            return false;
        }
        final double units = Projection.TILE_UNITS;
        final int x0 = snapshot.chunkX << 4;
        final int z0 = snapshot.chunkZ << 4;
        final int tu0 = (int) Math.floor(x0 / units);
        final int tu1 = (int) Math.floor((x0 + 16) / units);
        final int tv0 = (int) Math.floor(Projection.v(snapshot.maxY + 1, z0) / units);
        final int tv1 = (int) Math.floor(Projection.v(snapshot.floorY, z0 + 16) / units);
        for (int tu = tu0; tu <= tu1; tu++) {
            for (int tv = tv0; tv <= tv1; tv++) {
                final TileKey key =
                        new TileKey(Integer.MIN_VALUE, tu, tv);
                if (this.unsaved.containsKey(key) || this.inFlight.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes a long so squared chunk distances cannot overflow int.
     */
    private static long sq(final long v) {
        return v * v;
    }

    /**
     * Merging with min keeps the most urgent priority when a tile is asked for more than once;
     * stamping lastDrawn keeps the tile out of eviction.
     */
    public @Nullable MapTile want(final TileKey key, final double priority) {
        this.wanted.merge(key, priority, Math::min);
        final MapTile tile = this.tiles.get(key);
        if (tile != null) {
            tile.lastDrawn = this.frame;
        }
        return tile;
    }

    public @Nullable MapTile peek(final TileKey key) {
        return this.tiles.get(key);
    }

    public boolean hasOverviews() {
        return this.store != null;
    }

    /**
     * Order matters: overview changes must be marked dirty and finished images drained before
     * scheduling, and wanted is cleared only after scheduling has used it.
     */
    public void update() {
        this.frame++;

        TileKey changedOverview;
        // A changed overview stops counting as empty; a dirty entry on a resident or in-flight key
        // makes scheduling load it again.
        while ((changedOverview = this.overviewChanged.poll()) != null) {
            this.emptyOverviews.remove(changedOverview);
            if (this.tiles.containsKey(changedOverview) || this.inFlight.contains(changedOverview)) {
                this.dirty.computeIfAbsent(changedOverview, k -> new Dirty(0)).blocks.set(0);
            }
        }

        TileImage image;
        while ((image = this.finished.poll()) != null) {
            // inFlight is cleared before the close check so close's drain and later scheduling see
            // the key as free.
            this.inFlight.remove(image.key());
            final boolean background = this.backgroundBakes.remove(image.key());
            if (this.closed) {
                continue;
            }
            // A stale image also removes the resident tile, which was baked under the same old
            // settings; a stale background bake is re-queued as unsaved with time 0.
            if (image.generation() != this.generation(image.key())) {
                final MapTile stale = this.tiles.remove(image.key());
                if (stale != null) {
                    stale.close();
                    this.coverageVersion++;
                }

                if (background) {
                    this.unsaved.put(image.key(), 0L);
                }
                continue;
            }
            MapTile tile = this.tiles.get(image.key());
            // A background result is only saved unless a tile became resident meanwhile, in which
            // case it is uploaded too.
            if (background && tile == null) {
                if (this.store != null) {
                    this.store.baked(image);
                }
                continue;
            }
            if (tile == null) {
                // Without a resident tile, a partial image creates nothing; an empty overview is
                // remembered unless a change is already pending for it.
                if (image.key().lod() > 0 && !image.isFull() && !this.dirty.containsKey(image.key())) {
                    this.emptyOverviews.add(image.key());
                }
                if (!image.isFull()) {
                    continue;
                }
                tile = new MapTile();
                this.tiles.put(image.key(), tile);
            }
            tile.upload(image);
            this.coverageVersion++;

            if (this.store != null && !image.key().isCave() && image.key().lod() == 0) {
                this.store.baked(image);
            }
        }

        if (this.trimStuck && System.currentTimeMillis() - this.lastTrimMs >= TRIM_RETRY_MS) {
            this.trimChunks();
        }

        final BlockLooks looks = BlockLooks.get();
        if (looks != null && this.topY != Integer.MIN_VALUE) {
            final long now = System.currentTimeMillis();
            // At most 6 tiles in flight in total, counting background and overview work.
            final int limit = 6;
            final List<Map.Entry<TileKey, Double>> order = new ArrayList<>(this.wanted.entrySet());
            order.sort(Map.Entry.comparingByValue());
            for (final Map.Entry<TileKey, Double> entry : order) {
                if (this.inFlight.size() >= limit) {
                    break;
                }
                final TileKey key = entry.getKey();
                if (this.inFlight.contains(key)) {
                    continue;
                }
                final boolean missing = !this.tiles.containsKey(key);
                if (key.lod() > 0) {
                    // Overviews are only loaded from the store, and only when missing or marked
                    // changed and not known to be empty.
                    if (!missing && !this.dirty.containsKey(key) || this.store == null || this.emptyOverviews.contains(key)) {
                        continue;
                    }
                    this.dirty.remove(key);
                    this.loadOverview(key, this.store);
                    continue;
                }
                final Dirty d = this.dirty.get(key);
                // Example: first at 0, last at 1400, now 1600: 200 ms quiet is under 350, but 1600
                // since first exceeds 1500, so it is ready. When missing is false, ready must
                // hold, so d is non-null below.
                final boolean ready = d != null && (now - d.last > QUIET_MS || now - d.first > MAX_WAIT_MS);
                if (missing || ready) {
                    this.dirty.remove(key);
                    this.unsaved.remove(key);
                    // a partial re-bake only pays off while few blocks are dirty
                    this.bake(key, looks, missing || d.blocks.cardinality() > 160 ? null : d.blocks);
                }
            }
            this.bakeUnsaved(looks, now);
        }
        this.wanted.clear();
        this.evict();
    }

    /**
     * Generation, fog and overlays are read on the calling thread so the task uses the values
     * current when it was queued; cave tiles get no store. A failed bake still posts an empty
     * image so update clears the key from inFlight.
     */
    private void bake(final TileKey key, final BlockLooks looks, final @Nullable BitSet blocks) {
        this.inFlight.add(key);
        final int generation = this.generation(key);
        final boolean fog = this.fogOfWar;
        final Overlays overlays = this.overlays;
        final TileStore store = key.isCave() ? null : this.store;
        BAKERS.execute(() -> {
            try {
                long start = System.nanoTime();
                final int[] saved = store == null ? null : store.read(key);
                this.finished.add(TileBaker.bake(key, this, looks, blocks, fog, saved, overlays)
                        .withGeneration(generation));
                logBakeTime(System.nanoTime() - start, blocks == null);
            } catch (final Throwable t) {
                Selvevel.LOGGER.error("Failed to bake tile {}", key, t);
                this.finished.add(TileImage.partial(key, List.of()).withGeneration(generation));
            }
        });
    }

    /**
     * If read returns null or throws, an empty partial image is posted, which update records as an
     * empty overview.
     */
    private void loadOverview(final TileKey key, final TileStore store) {
        this.inFlight.add(key);
        final int generation = this.generation(key);
        BAKERS.execute(() -> {
            int[] pixels = null;
            try {
                pixels = store.read(key);
            } catch (final Throwable t) {
                Selvevel.LOGGER.error("Failed to load overview tile {}", key, t);
            }
            this.finished.add((pixels == null ? TileImage.partial(key, List.of()) : TileBaker.image(key, pixels))
                    .withGeneration(generation));
        });
    }

    // Bakes at most one quiet, not yet saved surface tile in the background, leaving a baker free.
    private void bakeUnsaved(final BlockLooks looks, final long now) {
        // With 4 bakers this only runs while fewer than 3 tiles are in flight; an entry qualifies
        // after 2000 ms without changes, or at once with time 0.
        if (this.unsaved.isEmpty() || this.inFlight.size() >= Math.max(1, BAKER_COUNT - 1)) {
            return;
        }
        final var it = this.unsaved.entrySet().iterator();
        while (it.hasNext()) {
            final var e = it.next();
            final TileKey key = e.getKey();
            if (now - e.getValue() < BACKGROUND_QUIET_MS || this.inFlight.contains(key)) {
                continue;
            }
            it.remove();
            this.dirty.remove(key);
            // A resident tile receives the result; otherwise it is marked background so the image
            // is only saved.
            if (!this.tiles.containsKey(key)) {
                this.backgroundBakes.add(key);
            }
            this.bake(key, looks, null);
            return;
        }
    }

    /**
     * Shared by all levels, for the periodic timing log.
     */
    private static final AtomicLong BAKE_NANOS = new AtomicLong();
    private static final AtomicInteger BAKE_COUNT = new AtomicInteger();
    private static final AtomicInteger PARTIAL_COUNT = new AtomicInteger();

    /**
     * Partial bakes are only counted and logged every 50; full bakes add their time and log a
     * running average every 25.
     */
    private static void logBakeTime(final long nanos, final boolean full) {
        if (!full) {
            if (PARTIAL_COUNT.incrementAndGet() % 50 == 0) {
                Selvevel.LOGGER.info("Re-baked {} partial tiles", PARTIAL_COUNT.get());
            }
            return;
        }
        final long total = BAKE_NANOS.addAndGet(nanos);
        final int count = BAKE_COUNT.incrementAndGet();
        if (count % 25 == 0) {
            Selvevel.LOGGER.info("Baked {} full tiles, {} ms average", count, total / count / 1_000_000);
        }
    }

    // Drops the least recently drawn tiles once too many are resident, and long-undrawn ones periodically.
    private void evict() {
        // Only non-empty tiles count against the limit, but every 600 frames a pass runs anyway to
        // free tiles undrawn for over 3600 frames.
        int resident = 0;
        for (final MapTile tile : this.tiles.values()) {
            if (!tile.isEmpty()) {
                resident++;
            }
        }
        if (resident <= MAX_GPU_TILES && this.frame % 600 != 0) {
            return;
        }
        final List<Map.Entry<TileKey, MapTile>> entries = new ArrayList<>(this.tiles.entrySet());
        // Sorted least recently drawn first, so once under 144 the first recent tile ends the
        // pass.
        entries.sort(Comparator.comparingLong(e -> e.getValue().lastDrawn));
        final var it = entries.iterator();
        while (it.hasNext()) {
            final var e = it.next();
            final boolean stale = this.frame - e.getValue().lastDrawn > 3600;
            if (resident <= MAX_GPU_TILES * 3 / 4 && !stale) {
                break;
            }
            if (!e.getValue().isEmpty()) {
                resident--;
            }
            e.getValue().close();
            this.tiles.remove(e.getKey());
            this.coverageVersion++;

            // Evicting a dirty level-0 surface tile loses its pending re-bake, so it is recorded
            // as unsaved with time 0 for a background bake.
            if (this.dirty.remove(e.getKey()) != null && this.store != null && !e.getKey().isCave() && e.getKey().lod() == 0) {
                this.unsaved.put(e.getKey(), 0L);
            }
        }
    }

    public void saveSeen() {
        if (this.folder != null) {
            this.seen.save(this.folder.resolve("seen.bin"));
        }
    }

    /**
     * Pending surface bakes are saved while the store is still open; closed is set only afterwards
     * so update drops any later images.
     */
    public void close() {
        if (this.closed) {
            return;
        }

        if (this.store != null) {
            this.saveLastBakes(this.store);
        }
        this.closed = true;
        if (this.store != null) {
            this.store.close();
        }
        this.saveSeen();
        for (final MapTile tile : this.tiles.values()) {
            tile.close();
        }
        this.tiles.clear();
        this.coverageVersion++;
        this.chunks.clear();
    }

    /**
     * Waits up to 3 seconds, polling every 5 ms, storing each current-generation level-0 surface
     * image; it stops early when no such key is in flight or the thread is interrupted, restoring
     * the interrupt flag.
     */
    private void saveLastBakes(final TileStore store) {
        final long deadline = System.currentTimeMillis() + 3000;
        TileImage image;
        while (true) {
            if ((image = this.finished.poll()) != null) {
                this.inFlight.remove(image.key());
                if (!image.key().isCave() && image.key().lod() == 0
                        && image.generation() == this.generation(image.key())) {
                    store.baked(image);
                }
                continue;
            }

            final boolean surfaceBaking = this.inFlight.stream()
                    .anyMatch(key -> !key.isCave() && key.lod() == 0);
            if (!surfaceBaking || System.currentTimeMillis() > deadline) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public int bakingCount() {
        return this.inFlight.size();
    }

}

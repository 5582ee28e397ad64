/*
 * Keeps up to 12 finished map tiles, at most 16 MiB, for reuse instead of rebuilding. offer adds a
 * tile and evicts the tile farthest from the given view centre until both limits hold. take hands
 * a tile back once and drops it, returning it only if its generation matches. invalidate and clear
 * drop tiles when their area changes, and counters record hits, offers, invalidations and peak
 * size.
 */
package com.norlario.client;

import dev.selvevel.Projection;
import dev.selvevel.bake.TileImage;
import dev.selvevel.bake.TileKey;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reuse bounded por proximidad de tiles ya renderizados. La caducidad la decide el generation. */
public final class SelvevelTileCache {
    /**
     * 16 << 20 is 16,777,216 bytes.
     */
    public static final long MAX_BYTES = 16L << 20;
    public static final int MAX_ENTRIES = 12;
    private record Entry(TileImage image, long bytes) {}
    private final Map<TileKey, Entry> entries = new LinkedHashMap<>();
    private long bytes;
    private long peakBytes;
    private long hits;
    private long offers;
    private long invalidations;

    public void offer(TileImage image, double centerU, double centerV) {
        // Any older entry for this key is dropped first, so even a rejected offer leaves no stale
        // copy.
        remove(image.key());
        if (!image.isFull() || image.key().isCave() || image.key().lod() != 0
                || image.coverage() == null) {
            return;
        }
        // A tile whose coverage bytes are all zero is not kept.
        boolean any = false;
        for (byte value : image.coverage()) {
            if (value != 0) {
                any = true;
                break;
            }
        }
        if (!any) {
            return;
        }
        // Estimated cost: the coverage and info lengths plus 4 bytes per int of every mip level.
        long cost = image.coverage().length + (image.info() == null ? 0 : image.info().length);
        for (int[] level : image.mips()) {
            cost += level.length * 4L;
        }
        if (cost > MAX_BYTES) {
            return;
        }
        entries.put(image.key(), new Entry(image, cost));
        bytes += cost;
        offers++;
        // Eviction removes the key with the greatest squared distance from its tile centre to
        // (centerU, centerV), which can be the tile just added.
        while (bytes > MAX_BYTES || entries.size() > MAX_ENTRIES) {
            TileKey worst = null;
            double worstDistance = -1.0;
            for (TileKey key : entries.keySet()) {
                double du = (key.tileU() + 0.5) * Projection.TILE_UNITS - centerU;
                double dv = (key.tileV() + 0.5) * Projection.TILE_UNITS - centerV;
                double distance = du * du + dv * dv;
                if (distance > worstDistance) {
                    worstDistance = distance;
                    worst = key;
                }
            }
            remove(worst);
        }
        peakBytes = Math.max(peakBytes, bytes);
    }

    public TileImage take(TileKey key, int generation) {
        // The entry leaves the cache whether or not it is usable, so a tile with a stale
        // generation is discarded here rather than kept.
        Entry entry = entries.remove(key);
        if (entry == null) {
            return null;
        }
        bytes -= entry.bytes;
        if (entry.image.generation() != generation) {
            return null;
        }
        hits++;
        return entry.image;
    }

    public void remove(TileKey key) {
        Entry old = entries.remove(key);
        if (old != null) {
            bytes -= old.bytes;
        }
    }

    public void invalidate(int layer, double u0, double v0, double u1, double v1) {
        // Bounds become tile indices with floor and are compared inclusively, so a range ending
        // exactly on a tile edge also drops the tile beyond it.
        int first = (int) Math.floor(u0 / Projection.TILE_UNITS);
        int last = (int) Math.floor(u1 / Projection.TILE_UNITS);
        int firstV = (int) Math.floor(v0 / Projection.TILE_UNITS);
        int lastV = (int) Math.floor(v1 / Projection.TILE_UNITS);
        var iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            TileKey key = entry.getKey();
            if (key.layer() == layer
                    && key.tileU() >= first && key.tileU() <= last
                    && key.tileV() >= firstV && key.tileV() <= lastV) {
                bytes -= entry.getValue().bytes;
                iterator.remove();
                invalidations++;
            }
        }
    }

    public void clear() {
        // Every cleared entry counts as an invalidation; peakBytes is not reset.
        invalidations += entries.size();
        entries.clear();
        bytes = 0;
    }

    public long bytes() { return bytes; }
    public long peakBytes() { return peakBytes; }
    public int size() { return entries.size(); }
    public long hits() { return hits; }
    public long offers() { return offers; }
    public long invalidations() { return invalidations; }

    /** Instantánea inmutable para la autoinspección. */
    public Map<TileKey, TileImage> snapshotForCheck() {
        LinkedHashMap<TileKey, TileImage> copy = new LinkedHashMap<>();
        entries.forEach((key, entry) -> copy.put(key, entry.image));
        // Map.copyOf makes the copy unmodifiable.
        return Map.copyOf(copy);
    }
}

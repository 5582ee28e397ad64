package dev.selvevel.bake;

import dev.selvevel.Selvevel;
import dev.selvevel.data.ChunkSnapshot;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2841;

import org.jspecify.annotations.Nullable;

/**
 * Stateful voxel reads for the surface baker, backed by a per-reader cache of chunk columns fetched from a
 * {@link ChunkSource} and decoded lazily. Block states are read as their ids in the global block-state registry.
 */
final class VoxelReader {
	/** Returned for a spot in a chunk the source doesn't have. */
	static final int UNKNOWN = -1;
	/** The registry id of air's default state, returned for spots outside the height range. */
	static final int AIR_ID = class_2248.field_10651.method_10206(class_2246.field_10124.method_9564());
	/** A section of {@link #AIR_ID}s, served for sections a loaded chunk leaves empty. */
	private static final char[] AIR_SECTION = new char[4096];
	/** {@link #solid} mask for a section with no solid blocks. */
	private static final long[] NOTHING_SOLID = new long[64];

	private final ChunkSource source;
	/**
	 * Solidity per block-state id, 1 for solid. solid and solidTop index it by id, so they need a
	 * reader built with kinds.
	 */
	private final byte @Nullable [] kinds;
	private final int minY, maxY;
	/** Decoded chunk columns by key. Entries may map to {@code null} (chunk missing), so a miss is cached rather
	 * than fetched again. */
	private final Long2ObjectOpenHashMap<@Nullable Decoded> cache = new Long2ObjectOpenHashMap<>();
	/** A small direct-mapped mirror of {@link #cache}, so repeated probes of nearby chunks don't each cost a hash. */
	private static final int TABLE_BITS = 5, TABLE_MASK = (1 << TABLE_BITS) - 1;
	/**
	 * 1024 slots over a 32 by 32 chunk area: chunk (33, -1) goes to slot (1 << 5) | 31 = 63. A
	 * matching slot whose tableChunk is null means a missing chunk.
	 */
	private final int[] tableX = new int[1 << (TABLE_BITS * 2)], tableZ = new int[tableX.length];
	private final @Nullable Decoded[] tableChunk = new Decoded[tableX.length];

	/** The section whose block-state ids {@link #sectionIds} holds; {@code sectionIds} is null when that section's
	 * chunk is missing. Starts at an impossible position so the first read loads it. */
	private int sectionX = Integer.MIN_VALUE, sectionY = Integer.MIN_VALUE, sectionZ = Integer.MIN_VALUE;
	private char @Nullable [] sectionIds;
	/** The section {@link #solidMask} belongs to; the mask is null when that section's chunk is missing. */
	private int solidX = Integer.MIN_VALUE, solidY = Integer.MIN_VALUE, solidZ = Integer.MIN_VALUE;
	private long @Nullable [] solidMask;

	VoxelReader(ChunkSource source) {
		this(source, null);
	}

	VoxelReader(ChunkSource source, byte @Nullable [] kinds) {
		this.source = source;
		this.kinds = kinds;
		this.minY = source.minY();
		this.maxY = source.maxY();
		// Marks every slot empty so its first probe falls through to the cache.
		Arrays.fill(tableX, Integer.MIN_VALUE);
	}

	/** Chunks that were read but the source doesn't have. Null when not debugging. */
	final Set<Long> missing = DEBUG ? new HashSet<>() : null;

	static {
		// AIR_ID is already set here, as static initializers run in textual order.
		Arrays.fill(AIR_SECTION, (char) AIR_ID);
	}

	/** The block-state id at a spot, {@link #AIR_ID} outside the height range, or {@link #UNKNOWN} when its chunk
	 * is missing. */
	int state(int x, int y, int z) {
		if (y < minY || y >= maxY) return AIR_ID;
		// Arithmetic shifts floor negatives: x = -1 is in section -1, and x & 15 = 15 is its last
		// column.
		int sx = x >> 4, sy = y >> 4, sz = z >> 4;
		if (sx != sectionX || sy != sectionY || sz != sectionZ) enterSection(sx, sy, sz);
		char[] ids = sectionIds;
		// Index y << 8 | z << 4 | x runs 0 to 4095 and matches Decoded.section's fill order.
		return ids == null ? UNKNOWN : ids[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)];
	}

	private void enterSection(int sx, int sy, int sz) {
		Decoded chunk = chunk(sx, sz);
		if (chunk == null) {
			if (DEBUG) missing.add(ChunkSnapshot.key(sx, sz));
			sectionIds = null;
		} else {
			char[] ids = chunk.section(sy - chunk.snapshot.minSectionY);
			// A section index outside the chunk's range also yields null and so reads as air.
			sectionIds = ids == null ? AIR_SECTION : ids;
		}
		// Recorded for missing chunks too, so further reads in that section skip the lookup.
		sectionX = sx;
		sectionY = sy;
		sectionZ = sz;
	}

	/**
	 * 1 when the spot's block is solid for {@code kinds}, 0 when it isn't or lies outside the height range, and
	 * {@link #UNKNOWN} when its chunk is missing. Solidity is kept as a 64-long bitmask per section, built once and
	 * cached in {@link Decoded}.
	 */
	int solid(int x, int y, int z) {
		if (y < minY || y >= maxY) return 0;
		int sx = x >> 4, sy = y >> 4, sz = z >> 4;
		if (sx != solidX || sy != solidY || sz != solidZ) enterSolidSection(sx, sy, sz);
		long[] mask = solidMask;
		if (mask == null) return UNKNOWN;
		int i = ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
		// A long shift uses only the low 6 bits of i: i = 130 reads bit 2 of word 2.
		return (int) (mask[i >> 6] >>> i) & 1;
	}

	private void enterSolidSection(int sx, int sy, int sz) {
		Decoded chunk = chunk(sx, sz);
		if (chunk == null) {
			if (DEBUG) missing.add(ChunkSnapshot.key(sx, sz));
			solidMask = null;
		} else {
			// Decoded caches one mask per section. That holds because each reader owns its Decoded
			// objects and its kinds is final.
			solidMask = chunk.solid(sy - chunk.snapshot.minSectionY, kinds);
		}
		solidX = sx;
		solidY = sy;
		solidZ = sz;
	}

	/**
	 * The top of the highest solid block across chunk columns {@code chunkX0..chunkX1} and
	 * {@code chunkZ0..chunkZ1}, {@code Integer.MIN_VALUE} when none has one, or {@code Integer.MAX_VALUE} when any
	 * of them hasn't been fetched yet. Chunks known to be missing are skipped.
	 */
	int solidTop(int chunkX0, int chunkZ0, int chunkX1, int chunkZ1) {
		int top = Integer.MIN_VALUE;
		for (int cx = chunkX0; cx <= chunkX1; cx++) for (int cz = chunkZ0; cz <= chunkZ1; cz++) {
			int slot = ((cx & TABLE_MASK) << TABLE_BITS) | (cz & TABLE_MASK);
			Decoded chunk;
			if (tableX[slot] == cx && tableZ[slot] == cz) chunk = tableChunk[slot];
			else {
				long key = ChunkSnapshot.key(cx, cz);
				// This never fetches: a chunk in neither the table nor the cache makes the whole
				// answer unknown.
				if (!cache.containsKey(key)) return Integer.MAX_VALUE;
				chunk = cache.get(key);
			}
			if (chunk != null) top = Math.max(top, chunk.solidTop(kinds));
		}
		return top;
	}

	/** The block-light level (0-15) at a spot, 0 outside the height range or in a missing chunk. */
	int blockLight(int x, int y, int z) {
		if (y < minY || y >= maxY) return 0;
		Decoded chunk = chunk(x >> 4, z >> 4);
		if (chunk == null) return 0;
		return chunk.snapshot.blockLight((y >> 4) - chunk.snapshot.minSectionY, x & 15, y & 15, z & 15);
	}

	/** The sky-light level (0-15) at a spot: 0 below the world, 15 above it or in a missing chunk. */
	int skyLight(int x, int y, int z) {
		if (y < minY) return 0;
		if (y >= maxY) return 15;
		Decoded chunk = chunk(x >> 4, z >> 4);
		if (chunk == null) return 15;
		return chunk.snapshot.skyLight((y >> 4) - chunk.snapshot.minSectionY, x & 15, y & 15, z & 15);
	}

	/** The chunk column's data, or null when the source doesn't have it. */
	@Nullable ChunkSnapshot snapshot(int x, int z) {
		Decoded chunk = chunk(x >> 4, z >> 4);
		return chunk == null ? null : chunk.snapshot;
	}

	/** The chunk column's data, fetched on first touch; a missing chunk is cached as null. */
	private @Nullable Decoded chunk(int chunkX, int chunkZ) {
		int slot = ((chunkX & TABLE_MASK) << TABLE_BITS) | (chunkZ & TABLE_MASK);
		if (tableX[slot] == chunkX && tableZ[slot] == chunkZ) return tableChunk[slot];
		long key = ChunkSnapshot.key(chunkX, chunkZ);
		Decoded decoded = cache.get(key);
		// get gives null both for a cached miss and for an unseen key; containsKey tells them
		// apart.
		if (decoded == null && !cache.containsKey(key)) {
			ChunkSnapshot snapshot = source.chunk(chunkX, chunkZ);
			decoded = snapshot == null ? null : new Decoded(snapshot);
			cache.put(key, decoded);
		}
		// Refreshed on misses too, so the next probe of this chunk skips the hash.
		tableX[slot] = chunkX;
		tableZ[slot] = chunkZ;
		tableChunk[slot] = decoded;
		return decoded;
	}

	/**
	 * A chunk's sections decoded to flat block-state id arrays, and to {@link #solid} bitmasks. Each section is
	 * decoded only when first read.
	 */
	private static final class Decoded {
		final ChunkSnapshot snapshot;
		/** Block-state ids per section, null for sections the chunk leaves empty. */
		final char[][] sections;
		final boolean[] decoded;
		/** {@link #solid}'s masks, indexed by section like {@link #sections}; {@link #NOTHING_SOLID} stands in for
		 * empty sections. */
		final long[][] solid;
		/** {@link #solidTop}'s result, computed once per chunk; {@code Integer.MAX_VALUE} until then. */
		int solidTop = Integer.MAX_VALUE;

		Decoded(ChunkSnapshot snapshot) {
			this.snapshot = snapshot;
			sections = new char[snapshot.sectionCount()][];
			decoded = new boolean[snapshot.sectionCount()];
			solid = new long[snapshot.sectionCount()][];
		}

		long[] solid(int index, byte[] kinds) {
			// NOTHING_SOLID is shared across sections and chunks, so it must never be written to.
			if (index < 0 || index >= solid.length) return NOTHING_SOLID;
			long[] mask = solid[index];
			if (mask == null) {
				char[] ids = section(index);
				if (ids == null) {
					mask = NOTHING_SOLID;
				} else {
					mask = new long[64];
					for (int i = 0; i < 4096; i++)
						if (kinds[ids[i]] == BlockLooks.SOLID) mask[i >> 6] |= 1L << i;
				}
				solid[index] = mask;
			}
			return mask;
		}

		/** The top of the highest solid block in the chunk, or {@code Integer.MIN_VALUE} when it has none. */
		int solidTop(byte[] kinds) {
			// Integer.MAX_VALUE means not yet computed; Integer.MIN_VALUE is a stored result for a
			// chunk with no solid block.
			if (solidTop == Integer.MAX_VALUE) {
				int top = Integer.MIN_VALUE;
				// Scans from the top down and stops at the first section holding a solid block.
				for (int index = sections.length - 1; index >= 0 && top == Integer.MIN_VALUE; index--) {
					long[] mask = solid(index, kinds);
					for (int word = 63; word >= 0; word--) if (mask[word] != 0) {
						int highest = (word << 6) + 63 - Long.numberOfLeadingZeros(mask[word]);
						// highest >> 8 is the block's y within the section. With minSectionY = -4,
						// index 5 and highest = 1000, top is 16 + 3 + 1 = 20, one above the block.
						top = ((snapshot.minSectionY + index) << 4) + (highest >> 8) + 1;
						break;
					}
				}
				solidTop = top;
			}
			return solidTop;
		}

		/** Decodes {@code index} to state ids on first touch. A uniform section is filled with its one state's id. */
		char @Nullable [] section(int index) {
			if (index < 0 || index >= sections.length) return null;
			if (!decoded[index]) {
				// Set before decoding, so a section that stays null isn't decoded again.
				decoded[index] = true;
				class_2841<class_2680> states = snapshot.section(index);
				class_2680 uniform = snapshot.uniformSection(index);
				if (uniform != null) {
					char[] ids = new char[4096];
					Arrays.fill(ids, (char) class_2248.field_10651.method_10206(uniform));
					sections[index] = ids;
				} else if (states != null) {
					char[] ids = new char[4096];
					class_2680 lastState = null;
					char lastId = 0;
					// Visits indices in order; the registry is consulted only when the state
					// differs from the previous block's.
					for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
						class_2680 state = states.method_12321(x, y, z);
						if (state != lastState) {
							lastState = state;
							lastId = (char) class_2248.field_10651.method_10206(state);
						}
						ids[(y << 8) | (z << 4) | x] = lastId;
					}
					sections[index] = ids;
				}
			}
			return sections[index];
		}
	}

	static final boolean DEBUG = Selvevel.DEBUG;
}

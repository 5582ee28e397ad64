package dev.selvevel.data;

import dev.selvevel.Selvevel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.class_4076;

/**
 * Which blocks have been seen, for fog of war: one 4096-bit mask per section, saved compressed to a file.
 */
public final class SeenBlocks {
	/**
	 * Written first by save. load returns an empty set for a file starting with any other int.
	 */
	private static final int MAGIC = 1330467633;

	/** Bitmasks by section key, one bit per block, indexed ({@code y << 8} {@code |} {@code z << 4} {@code |} {@code x}). */
	private final ConcurrentHashMap<Long, long[]> sections = new ConcurrentHashMap<>();
	private volatile boolean changed;

	/** Whether this spot has been seen. */
	public boolean isSeen(int x, int y, int z) {
		long[] bits = sections.get(class_4076.method_18685(x >> 4, y >> 4, z >> 4));
		if (bits == null) return false;
		int i = index(x, y, z);
		// Word i >>> 6, bit i & 63: i = 300 tests bit 44 of word 4.
		return (bits[i >>> 6] & 1L << i) != 0;
	}

	/** Marks this spot seen.
	 * Returns whether it wasn't seen before. */
	public boolean markSeen(int x, int y, int z) {
		long[] bits = sections.computeIfAbsent(class_4076.method_18685(x >> 4, y >> 4, z >> 4), k -> new long[64]);
		int i = index(x, y, z);
		long mask = 1L << i;
		if ((bits[i >>> 6] & mask) != 0) return false;
		bits[i >>> 6] |= mask;
		changed = true;
		return true;
	}

	private static int index(int x, int y, int z) {
		return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
	}

	/** Reads the masks saved in {@code file}; an empty set when the file is missing or of another format. */
	public static SeenBlocks load(Path file) {
		SeenBlocks seen = new SeenBlocks();
		if (!Files.isRegularFile(file)) return seen;
		// Sections read before an IOException are kept.
		try (InputStream in = Files.newInputStream(file); DataInputStream data = new DataInputStream(new InflaterInputStream(in))) {
			if (data.readInt() != MAGIC) return seen;

			int count = data.readInt();
			for (int s = 0; s < count; s++) {
				long key = data.readLong();
				long[] bits = new long[64];
				for (int i = 0; i < 64; i++) bits[i] = data.readLong();
				seen.sections.put(key, bits);
			}
		} catch (IOException e) {
			Selvevel.LOGGER.warn("Couldn't read fog-of-war progress from {}", file, e);
		}
		return seen;
	}

	/** Writes the masks to {@code file} through a temporary file, only when they changed since the last save. */
	public void save(Path file) {
		if (!changed) return;
		// Cleared before writing, so marks made during the write set it again and get saved next
		// time. A failed save sets it back.
		changed = false;
		try {
			Files.createDirectories(file.getParent());
			// Written to a sibling .tmp file and then moved over in one step, so an interrupted
			// save leaves the previous file whole.
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			try (OutputStream out = Files.newOutputStream(temp); DataOutputStream data = new DataOutputStream(new DeflaterOutputStream(out))) {
				data.writeInt(MAGIC);
				// The count comes first, and load reads exactly that many key and 64-word entries.
				data.writeInt(sections.size());
				for (Map.Entry<Long, long[]> entry : sections.entrySet()) {
					data.writeLong(entry.getKey());
					for (long word : entry.getValue()) data.writeLong(word);
				}
			}
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException | RuntimeException e) {
			changed = true;
			Selvevel.LOGGER.error("Couldn't save fog-of-war progress to {}", file, e);
		}
	}
}

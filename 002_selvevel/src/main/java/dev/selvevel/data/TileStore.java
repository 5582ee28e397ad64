package dev.selvevel.data;

import dev.selvevel.Projection;
import dev.selvevel.Selvevel;
import dev.selvevel.bake.TileImage;
import dev.selvevel.bake.TileKey;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.jspecify.annotations.Nullable;

/**
 * The saved surface tiles of one map: each lod 0 tile as 512x512 ABGR pixels, and overviews at lod 1..5, each
 * holding its 2^lod × 2^lod lod 0 tiles at their mip level lod. One PNG file per tile, {@code <lod>/<u>_<v>.png}.
 * baked runs on the client thread, read on baker threads; a thread of the store's own writes the files.
 */
public final class TileStore {
	private static final int SIZE = Projection.TILE_PIXELS;
	private static final int OVERVIEWS = 5;
	/** Tiles held in memory, lod 0 and overviews alike, 1 MiB each. */
	private static final int CACHED = 32;

	private final Path folder;
	/** The newest pixels of recently changed tiles, least recently used first. Guarded by this. */
	private final Map<TileKey, int[]> cache = new LinkedHashMap<>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<TileKey, int[]> eldest) {
			// A dropped tile's newest pixels are already in unwritten or on disk.
			return size() > CACHED;
		}
	};
	/** Copies of changed tiles not yet on disk, newest copy per tile. */
	private final Map<TileKey, int[]> unwritten = new ConcurrentHashMap<>();
	private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "selvevel-tile-writer");
		thread.setDaemon(true);
		return thread;
	});
	private volatile Consumer<TileKey> overviewChanged = key -> {};

	public TileStore(Path folder) {
		this.folder = folder;
	}

	/** Receives, on any thread, each overview key (lod 1..5) whose stored pixels changed. */
	public void onOverviewChanged(Consumer<TileKey> listener) {
		overviewChanged = listener;
	}

	/**
	 * Stores a lod 0 surface result: a full image replaces the tile, a partial one its 32x32 patches. The
	 * overviews above the tile take the same pixels from the image's mip levels.
	 */
	public void baked(TileImage image) {
		TileKey key = image.key();
		Set<TileKey> changed = new LinkedHashSet<>();
		synchronized (this) {
			if (image.isFull()) {
				place(key, image.mips(), SIZE, 0, 0, changed);
			}
			for (TileImage.Patch patch : image.patches()) {
				place(key, patch.mips(), TileImage.BLOCK, patch.blockX() * TileImage.BLOCK, patch.blockY() * TileImage.BLOCK, changed);
			}
			// The writer gets a copy, so later changes never tear a file being written.
			for (TileKey target : changed) {
				unwritten.put(target, cache.get(target).clone());
			}
		}
		for (TileKey target : changed) {
			writer.execute(() -> write(target));
			if (target.lod() > 0) {
				overviewChanged.accept(target);
			}
		}
	}

	/**
	 * Puts a square of a lod 0 tile, {@code edge} pixels at (x, y), into the tile and each overview, one mip
	 * level each: at lod l the tile is the (u mod 2^l, v mod 2^l) cell of 512 >> l pixels.
	 */
	private void place(TileKey key, int[][] mips, int edge, int x, int y, Set<TileKey> changed) {
		for (int lod = 0; lod <= OVERVIEWS; lod++) {
			TileKey target = new TileKey(key.layer(), key.tileU() >> lod, key.tileV() >> lod, lod);
			int cell = SIZE >> lod;
			int x0 = Math.floorMod(key.tileU(), 1 << lod) * cell + (x >> lod);
			int y0 = Math.floorMod(key.tileV(), 1 << lod) * cell + (y >> lod);
			if (paste(target, mips[lod], edge >> lod, x0, y0)) {
				changed.add(target);
			}
		}
	}

	/** Copies an edge × edge square into a tile's pixels at (x0, y0); whether any pixel changed. */
	private boolean paste(TileKey key, int[] square, int edge, int x0, int y0) {
		int[] pixels = cache.get(key);
		// A whole tile needs no old pixels underneath.
		if (pixels == null && edge < SIZE) {
			pixels = load(key);
		}
		boolean fresh = pixels == null;
		if (fresh) {
			pixels = new int[SIZE * SIZE];
		}
		boolean changed = false;
		for (int row = 0; row < edge; row++) {
			int at = (y0 + row) * SIZE + x0;
			if (!Arrays.equals(square, row * edge, row * edge + edge, pixels, at, at + edge)) {
				System.arraycopy(square, row * edge, pixels, at, edge);
				changed = true;
			}
		}
		// A new tile that stayed all transparent is not kept, so read still finds nothing there.
		if (changed || !fresh) {
			cache.put(key, pixels);
		}
		return changed;
	}

	/**
	 * The stored 512x512 ABGR pixels of a lod 0 tile or an overview, as a copy; null when nothing is stored.
	 * Safe on any thread, also after close.
	 */
	public int @Nullable [] read(TileKey key) {
		synchronized (this) {
			int[] pixels = cache.get(key);
			if (pixels != null) {
				return pixels.clone();
			}
		}
		return load(key);
	}

	/** The newest pixels of a tile that is not in the cache: the copy waiting for the writer, else the file. */
	private int @Nullable [] load(TileKey key) {
		int[] pixels = unwritten.get(key);
		if (pixels != null) {
			return pixels.clone();
		}
		Path file = file(key);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try {
			BufferedImage image = ImageIO.read(file.toFile());
			if (image == null) {
				throw new IOException("not an image");
			}
			pixels = image.getRGB(0, 0, SIZE, SIZE, null, 0, SIZE);
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = swapRedBlue(pixels[i]);
			}
			return pixels;
		} catch (IOException | RuntimeException e) {
			// An unreadable tile counts as not stored; the next bake writes it again.
			Selvevel.LOGGER.warn("Couldn't read map tile {}", file, e);
			return null;
		}
	}

	/** Runs on the writer thread: saves the newest copy of a tile, unless an earlier task already did. */
	private void write(TileKey key) {
		int[] pixels = unwritten.get(key);
		if (pixels == null) {
			return;
		}
		Path file = file(key);
		try {
			Files.createDirectories(file.getParent());
			BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
			int[] argb = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
			for (int i = 0; i < argb.length; i++) {
				argb[i] = swapRedBlue(pixels[i]);
			}
			// Written to a sibling .tmp file and moved over in one step, so readers never see half a file.
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			if (!ImageIO.write(image, "png", temp.toFile())) {
				throw new IOException("no PNG writer");
			}
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			// Removed only if no newer copy came in meanwhile; that one has its own task queued.
			unwritten.remove(key, pixels);
		} catch (IOException | RuntimeException e) {
			// The copy stays in unwritten, so reads still see it.
			Selvevel.LOGGER.error("Couldn't save map tile {}", file, e);
		}
	}

	private Path file(TileKey key) {
		return folder.resolve(Integer.toString(key.lod())).resolve(key.tileU() + "_" + key.tileV() + ".png");
	}

	/** ABGR to ARGB and back: red and blue trade places. */
	private static int swapRedBlue(int pixel) {
		return pixel & 0xFF00FF00 | (pixel & 0xFF) << 16 | pixel >>> 16 & 0xFF;
	}

	/** Waits for every queued write. Reads keep working afterwards. */
	public void close() {
		writer.shutdown();
		try {
			writer.awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller still sees the interrupt.
			Thread.currentThread().interrupt();
		}
	}
}

/*
 * Checks that TileStore merges a baked full tile and a later partial patch into one stored tile.
 * It also builds a lod-1 overview from that tile and tells listeners about changed keys, all of
 * them lod 1 or higher. Both images must read back unchanged from a new store opened on the same
 * folder.
 */
package dev.selvevel.bake;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selvevel.data.TileStore;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lives in bake because it builds its images as TileBaker does, with the package-private Mipmaps. */
class TileStoreTest {

    @Test
    void keepsPatchedTileAndOverviewAcrossRestart(@TempDir Path folder) {
        // Uses an extreme first component and a negative coordinate, so key handling is tested
        // beyond small positive values.
        TileKey key = new TileKey(Integer.MIN_VALUE, 3, -2);
        int[] ground = new int[512 * 512];
        Arrays.fill(ground, 0xFF112233);
        int[] patch = new int[32 * 32];
        Arrays.fill(patch, 0xFF445566);

        TileStore store = new TileStore(folder);
        var changed = new ConcurrentLinkedQueue<TileKey>();
        store.onOverviewChanged(changed::add);
        store.baked(TileImage.full(key, Mipmaps.build(ground, 512), new byte[64 * 64]));
        // This partial bake must overwrite only its 32-pixel cell and leave the rest of the full
        // tile as it was.
        store.baked(TileImage.partial(key, List.of(new TileImage.Patch(2, 5, Mipmaps.build(patch, 32), new byte[16], null))));

        // Patch (2, 5) covers pixels x 64..95, y 160..191.
        int[] tile = store.read(key);
        assertEquals(0xFF112233, tile[0]);
        // Index 170 * 512 + 70 is row 170, column 70, which falls inside the patch.
        assertEquals(0xFF445566, tile[170 * 512 + 70]);

        // At lod 1 tile (3, -2) is cell (1, 0) of overview (1, -1), 256 pixels square, the patch at 32 + 16, 80.
        TileKey overviewKey = new TileKey(Integer.MIN_VALUE, 1, -1, 1);
        int[] overview = store.read(overviewKey);
        // Index 0 is the top-left of cell (0, 0), which was never baked, so it stays 0.
        assertEquals(0, overview[0]);
        // Index 256 is row 0, column 256: the top-left of cell (1, 0), which holds ground colour.
        assertEquals(0xFF112233, overview[256]);
        // Row 85, column 256 + 35 is cell-local (35, 85), inside the halved patch at x 32..47, y
        // 80..95.
        assertEquals(0xFF445566, overview[85 * 512 + 256 + 35]);
        assertTrue(changed.contains(overviewKey));
        assertTrue(changed.stream().allMatch(k -> k.lod() >= 1));

        // The first store is closed before the second opens, so the reopened store reads only what
        // was stored.
        store.close();
        TileStore reopened = new TileStore(folder);
        assertArrayEquals(tile, reopened.read(key));
        assertArrayEquals(overview, reopened.read(overviewKey));
        reopened.close();
    }
}

package dev.selvevel.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import dev.selvevel.MapFiles;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavedMapTest {
    /** Grass on stone, a lake on a sand bed and a patch of sand. */
    private static final String WORLD = """
            fill -16 0 -16 15 53 15 minecraft:stone
            fill -16 54 -16 15 54 15 minecraft:grass_block
            fill 2 50 2 10 50 10 minecraft:sand
            fill 2 51 2 10 54 10 minecraft:water
            fill -10 54 -10 -4 54 -4 minecraft:sand
            spawn 0 55 0
            """;

    @Test
    void savedTilesShowTheTerrainAndFollowABlockChange(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "lake", WORLD)) {
            // Chunk snapshots are baked and stored without any map open, in the world's folder (keyed by norlario's world identity).
            Path surface = MapFiles.await("the stored tiles", () -> MapFiles.find(run, "/surface-50/0/-1_-1.png")).getParent().getParent();
            assertTrue(surface.toString().contains("norlario-sp-lake"), surface.toString());

            // Each block's look gives its colour: blue water, green grass, yellow sand (once both tiles are baked).
            MapFiles.await("blue water, green grass and yellow sand", () -> {
                if (!Files.exists(surface.resolve("0/0_-1.png"))) return null;
                int lake = MapFiles.topColour(surface, 6, 54, 6), grass = MapFiles.topColour(surface, 0, 54, -12);
                int sand = MapFiles.topColour(surface, -7, 54, -7);
                return blue(lake) > red(lake) && blue(lake) > green(lake) && green(grass) > red(grass) && green(grass) > blue(grass)
                        && red(sand) > blue(sand) + 40 ? true : null;
            });
            // The solid tops are opaque.
            for (int colour : new int[] {MapFiles.topColour(surface, 0, 54, -12), MapFiles.topColour(surface, -7, 54, -7)})
                assertEquals(0xFF, colour >>> 24, Integer.toHexString(colour));

            // The overviews above the tiles are stored too.
            for (int lod = 1; lod <= 5; lod++) {
                Path overview = surface.resolve(lod + "/0_-1.png");
                MapFiles.await("overview " + lod, () -> Files.exists(overview) ? true : null);
            }

            // A block set on the server reaches the client's chunk, and its patch of the tile is baked again.
            int grass = MapFiles.await("grass at -8 54 8", () -> {
                int colour = MapFiles.topColour(surface, -8, 54, 8);
                return green(colour) > red(colour) ? colour : null;
            });
            game.send("setblock -8 54 8 minecraft:sand");
            int sand = MapFiles.await("the changed block in the tile", () -> {
                int colour = MapFiles.topColour(surface, -8, 54, 8);
                return colour != grass ? colour : null;
            });
            assertTrue(red(sand) > blue(sand) + 40, Integer.toHexString(sand));
        }
    }

    private static int red(int argb) {
        return argb >> 16 & 0xFF;
    }

    private static int green(int argb) {
        return argb >> 8 & 0xFF;
    }

    private static int blue(int argb) {
        return argb & 0xFF;
    }
}

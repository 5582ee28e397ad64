package dev.selvevel;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaveSightTest {
    /** Grass over stone with a closed chamber at y 28..33. */
    private static final String WORLD = """
            fill -16 0 -16 15 53 15 minecraft:stone
            fill -16 54 -16 15 54 15 minecraft:grass_block
            fill -6 28 -6 6 33 6 minecraft:air
            spawn 0 55 0
            """;

    @Test
    void whatThePlayerSawUndergroundIsSavedWhenTheGameCloses(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "cave", WORLD)) {
            MapFiles.screen(game, "tick 20", "pos 0.5 28 0.5", "tick 60");
            // S8: the cave sight marks what the player sees down there; it is saved every 600 ticks, not yet here.
            assertNull(MapFiles.find(run, "/seen.bin"));
            game.finish();
        }
        // S15: closing the client closes the map session, which saves the seen blocks.
        Path seen = MapFiles.find(run, "/seen.bin");
        assertTrue(seen != null && Files.size(seen) > 0, String.valueOf(seen));
    }

    @Test
    void aRoofSetOverThePlayerTurnsTheMapToTheCaveLayer(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            assertTrue(MapFiles.screen(game, "tick 20", "open dev.selvevel.MapScreen", "tick 3").contains(" Surface "));
            // S4: the block change reaches the client's light, whose change puts the player underground.
            String roofed = MapFiles.screen(game, "key 256", "setblock 0 58 0 minecraft:stone", "tick 10", "open dev.selvevel.MapScreen", "tick 3");
            assertTrue(roofed.contains(" Cave slice at y="), roofed);
        }
    }
}

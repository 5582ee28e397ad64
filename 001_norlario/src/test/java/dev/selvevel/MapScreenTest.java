package dev.selvevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapScreenTest {
    @Test
    void theWorldMapOpensWhenCalledAndShowsTheAreaItsRadarAndWaypointSpots(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            // Called, the map opens on the surface around the player; C switches to the cave slice and back.
            // The tiles it shows are being baked; the marker and fog pass draw before the status line.
            String map = MapFiles.screen(game, "tick 20", "open dev.selvevel.MapScreen", "tick 2");
            assertTrue(map.contains("Surface   ·   0, 55, 0   ·   9 chunks   ·   baking"), map);
            assertTrue(MapFiles.screen(game, "key 67", "tick 1").contains("Cave slice at y=60"));
            assertTrue(MapFiles.screen(game, "key 67", "tick 1").contains("Surface   ·"));
            assertFalse(game.output().contains("fog shader didn't compile"), game.output());

            // A Pokémon three blocks south is a radar blip; pointing at it shows its distance.
            game.send("pokemon pikachu").await("[CHAT] Spawned a wild pikachu");
            String blip = MapFiles.screen(game, "click 213 124", "tick 2");
            assertTrue(blip.contains(" · 3 m\n"), blip);

            // Right-clicking the map proposes a waypoint on the block top under the pointer.
            String edit = MapFiles.screen(game, "click 213 120 1", "tick 2");
            assertTrue(edit.contains("WaypointEditScreen") && edit.contains(" 0\n") && edit.contains(" 55\n"), edit);
        }
    }
}

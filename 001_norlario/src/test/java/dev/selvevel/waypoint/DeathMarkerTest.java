/*
 * Plays a flat world, kills the player four times and checks the death markers: the first death
 * appears in the waypoint list at the player's block, and after four deaths the saved file holds
 * three.
 */
package dev.selvevel.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import dev.selvevel.MapFiles;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathMarkerTest {
    @Test
    void eachDeathLeavesAMarkerAndTheThreeNewestAreKept(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            // The server tells the client of the player's death; a death marker is stored where the player was.
            game.send("tick 20", "pos 3.5 55 -6.5", "kill").await("Player died");
            String list = MapFiles.screen(game, "tick 2", "key key.selvevel.waypoints", "tick 2");
            // The position 3.5, 55, -6.5 is listed as its block, 3, 55, -7, by rounding down.
            assertTrue(list.contains(" ✝\n") && list.contains(" Death ") && list.contains("3, 55, -7"), list);
            // Three more deaths: the oldest marker goes.
            game.send("key 256", "kill", "tick 2", "kill", "tick 2", "kill");
            // A split limit of -1 keeps the trailing empty piece, so four lines ending in "died"
            // give five parts.
            MapFiles.await("four deaths", () -> game.output().split("died\n", -1).length == 5 ? true : null);
            MapFiles.screen(game, "tick 2");
            String file = MapFiles.read(MapFiles.find(run, "/waypoints.json"));
            // Three DEATH entries split the file into four parts.
            assertEquals(4, file.split("\"DEATH\"", -1).length, file);
        }
    }
}

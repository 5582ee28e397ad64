package dev.selvevel.waypoint;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import dev.selvevel.MapFiles;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaypointListTest {
    @Test
    void theListShowsWaypointsNearestFirstAndActsOnThem(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            game.send("tick 20", "command selvevel waypoint add 0 55 20 3 \"minecraft:overworld\" \"\" Far", "tick 2", "click 150 206",
                    "command selvevel waypoint add 4 55 3 5 \"minecraft:overworld\" \"\" Near", "tick 2", "click 150 206");
            // The world projection places a waypoint the player faces on the HUD, with its name and distance.
            String hud = MapFiles.screen(game, "pos 0.5 55 0.5 0 0", "tick 2");
            assertTrue(hud.contains(" Far\n") && hud.contains(" 20 m\n"), hud);

            // Nearest first.
            String list = MapFiles.screen(game, "key key.selvevel.waypoints", "tick 2");
            assertTrue(list.indexOf(" Near\n") > 0 && list.indexOf(" Near\n") < list.indexOf(" Far\n"), list);
            assertTrue(list.contains("5 m · 4, 55, 3") && list.contains("20 m · 0, 55, 20"), list);
            // Hide takes Far off the HUD and is saved; its button then reads Show.
            String hidden = MapFiles.screen(game, "click 280 76", "tick 2");
            assertTrue(hidden.contains(" Show\n") && !hidden.contains(" 20 m\n"), hidden);
            Path file = MapFiles.find(run, "/waypoints.json");
            assertTrue(MapFiles.read(file).contains("\"visible\": false"), MapFiles.read(file));
            String shown = MapFiles.screen(game, "click 280 76", "tick 2");
            assertTrue(!shown.contains(" Show\n") && shown.contains(" 20 m\n"), shown);

            // Share in Far's edit screen says its share line in chat.
            game.send("click 230 76", "tick 2", "click 150 230", "tick 2");
            game.await("[CHAT] <Player> xaero-waypoint:Far:F:0:55:20:3:false:0:Internal-overworld-waypoints");

            // TP sends the tp command, and the server moves the player to Near.
            String moved = MapFiles.screen(game, "key key.selvevel.waypoints", "tick 2", "click 365 52", "tick 10",
                    "key key.selvevel.waypoints", "tick 2");
            assertTrue(moved.contains("1 m · 4, 55, 3") && moved.contains("18 m · 0, 55, 20"), moved);

            // Delete removes Near from the list and the file.
            String deleted = MapFiles.screen(game, "click 330 52", "tick 2");
            assertFalse(deleted.contains(" Near\n"), deleted);
            assertFalse(MapFiles.read(file).contains("Near"), MapFiles.read(file));
        }
    }
}

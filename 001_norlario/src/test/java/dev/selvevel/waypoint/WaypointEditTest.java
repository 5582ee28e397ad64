package dev.selvevel.waypoint;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import dev.selvevel.MapFiles;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaypointEditTest {
    /** Backspace, enough times to empty the name field. */
    private static final String[] CLEAR = Collections.nCopies(12, "key 259").toArray(String[]::new);

    @Test
    void aWaypointIsMadeAtThePlayerEditedAndDeleted(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            // The new-waypoint key opens the edit screen at the player; Save writes the world's waypoints.json.
            String edit = MapFiles.screen(game, "tick 20", "key key.selvevel.new_waypoint", "tick 2");
            assertTrue(edit.contains("WaypointEditScreen") && edit.contains("New waypoint") && edit.contains(" 55\n"), edit);
            game.send(CLEAR).send("type Home", "click 150 206", "tick 2");
            Path file = MapFiles.await("waypoints.json", () -> MapFiles.find(run, "/waypoints.json"));
            MapFiles.await("Home saved", () -> MapFiles.read(file).contains("\"name\": \"Home\"") ? true : null);

            // Edit in the list opens it again; a new name is saved in place, then Delete removes it.
            String again = MapFiles.screen(game, "key key.selvevel.waypoints", "tick 2", "click 230 52", "tick 2");
            assertTrue(again.contains("Edit waypoint") && again.contains("Home"), again);
            game.send(CLEAR).send("type Cabin", "click 140 206", "tick 2");
            MapFiles.await("Cabin saved", () -> {
                String saved = MapFiles.read(file);
                return saved.contains("\"name\": \"Cabin\"") && !saved.contains("Home") ? true : null;
            });
            game.send("click 230 52", "tick 2", "click 210 206", "tick 2");
            MapFiles.await("Cabin deleted", () -> MapFiles.read(file).strip().equals("[]") ? true : null);
        }
    }

    @Test
    void theAddCommandOpensTheEditScreenAndRefusesBadInput(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            // The values of the command fill the edit screen; nothing is stored until Save.
            String edit = MapFiles.screen(game, "tick 20", "command selvevel waypoint add 1 64 1 3 \"minecraft:overworld\" \"AB\" Home",
                    "tick 2");
            assertTrue(edit.contains("WaypointEditScreen") && edit.contains(" Home\n") && edit.contains(" AB\n")
                    && edit.contains(" 1\n") && edit.contains(" 64\n"), edit);
            assertNull(MapFiles.find(run, "/waypoints.json"));
            // A colour outside 0..15 and a missing name are refused by the command's arguments.
            String refused = MapFiles.screen(game, "key 256", "command selvevel waypoint add 1 64 1 16 \"minecraft:overworld\" \"AB\" Home",
                    "command selvevel waypoint add 1 64 1 3 \"minecraft:overworld\" \"AB\"", "tick 2");
            assertTrue(refused.startsWith("none"), refused);
            String chat = game.output();
            assertTrue(chat.contains("15, found 16"), chat);
            assertTrue(chat.contains("[CHAT] Unknown or incomplete command"), chat);
            assertNull(MapFiles.find(run, "/waypoints.json"));
        }
    }
}

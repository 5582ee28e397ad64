package dev.selvevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerRuleMessagesTest {
    @Test
    void aServerMessageTurnsTheMinimapsOffUntilThePlayerLeaves(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            game.send("tick 20", "command selvevel waypoint add 0 55 20 3 \"minecraft:overworld\" \"\" Far", "tick 2", "click 150 206");
            assertTrue(MapFiles.screen(game, "pos 0.5 55 0.5 0 0", "tick 2").contains(" 20 m\n"));
            // The no-minimap sentinel hidden in a game message takes the waypoints off the HUD and closes the map.
            game.send("open dev.selvevel.MapScreen", "command say §n§o§m§i§n§i§m§a§p").await("Server disabled minimaps");
            String hidden = MapFiles.screen(game, "tick 2");
            assertTrue(hidden.startsWith("none") && !hidden.contains(" 20 m\n"), hidden);
            // Leaving the server clears its rules; back in the world they are shown again.
            String back = MapFiles.screen(game, "rejoin", "tick 10");
            assertTrue(back.contains(" 20 m\n"), back);
        }
    }
}

package dev.selvevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    @Test
    void settingsLoadFromTheConfigAndAChangeIsKeptAndApplied(@TempDir Path run) throws Exception {
        Path config = Files.createDirectories(run.resolve("selvevel")).resolve("config.json");
        Files.writeString(config, "{\"minimapCorner\": \"BOTTOM_LEFT\", \"radarRange\": 100}");
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            // The client entry point loaded config.json (the range snapped to an offered one).
            String settings = MapFiles.screen(game, "tick 20", "open dev.selvevel.MapScreen", "tick 2", "click 400 5", "tick 2");
            assertTrue(settings.contains("SettingsScreen") && settings.contains("Corner: Bottom left") && settings.contains("Range: 128 m"),
                    settings);

            // A click cycles the setting and config.json keeps it.
            String flat = MapFiles.screen(game, "click 350 124", "tick 2");
            assertTrue(flat.contains("Depth shading: OFF"), flat);
            assertTrue(Files.readString(config).contains("\"depthShading\": false"), Files.readString(config));
            // The flat look has another pitch, so the map recolours into a store of its own.
            MapFiles.await("tiles of the flat look", () -> MapFiles.find(run, "/surface/0/0_-1.png"));

            // With the chunk grid on, the map draws its tiles with the overlay.
            assertTrue(MapFiles.screen(game, "click 210 162", "tick 2").contains("Chunk grid: ON"));
            assertTrue(Files.readString(config).contains("\"chunkGrid\": true"));
            String map = MapFiles.screen(game, "key 256", "tick 3");
            assertTrue(map.contains("MapScreen") && map.contains("Surface   ·   0, 55, 0"), map);

            // The zoom keys step the minimap's zoom and save it.
            MapFiles.screen(game, "key 256", "key key.selvevel.zoom_in", "tick 2");
            assertTrue(Files.readString(config).contains("\"minimapZoom\": 4"), Files.readString(config));
        }
    }
}

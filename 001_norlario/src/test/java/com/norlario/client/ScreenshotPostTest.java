package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;
import com.norlario.community.CommunityFiles;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A screenshot taken in game, catalogued and offered by the phone's gallery, then a photo post of it interrupted by a
 * reconnect.
 */
class ScreenshotPostTest {

    @Test
    void aScreenshotIsInTheGalleryAndAnUploadCutByAReconnectIsReset(@TempDir Path run) throws Exception {
        Random random = new Random(5);
        BufferedImage picture = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 300; x++) picture.setRGB(x, y, random.nextInt());
        ImageIO.write(picture, "png", run.resolve("picture.png").toFile());

        String out = GameProcess.play(run, "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n",
                "tick 5", "screenshot " + run.resolve("picture.png"), "tick 20",
                "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 190", "click 140 100", "tick 10",
                // 1: New post, Attach photo: the gallery
                "click 289 96", "tick 3", "click 131 122", "tick 10", "screen",
                // 2: the screenshot picked, Publish: a photo-only post uploading, then a reconnect; 3: the editor again after
                // reopening the phone
                "click 155 132", "tick 5", "click 291 176", "tick 2", "screen",
                "rejoin", "tick 20", "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 5", "click 140 100", "tick 10",
                "click 289 96", "tick 5", "screen");
        List<String> screens = List.of(out.split("\\[screen\\]"));
        Path screenshot;
        try (Stream<Path> shots = Files.list(run.resolve("screenshots"))) {
            screenshot = shots.filter(file -> file.toString().endsWith(".png")).findFirst().orElseThrow();
        }

        // The screenshot is catalogued with a thumbnail.
        Path catalog = run.resolve("norlario/capture-catalog");
        Path record;
        try (Stream<Path> records = Files.list(catalog.resolve("records"))) {
            record = records.findFirst().orElseThrow();
        }
        assertEquals(screenshot.getFileName().toString(), CommunityFiles.str(CommunityFiles.read(record), "name"));
        assertTrue(Files.isRegularFile(catalog.resolve("thumbnails").resolve(record.getFileName().toString().replace(".json", ".png"))));
        // The gallery lists it.
        assertTrue(screens.get(1).contains("Screenshots") && !screens.get(1).contains("No screenshots"), out);
        // The reconnect reset the interrupted upload, so the editor no longer offers to cancel it.
        assertTrue(screens.get(2).contains("Cancel"), out);
        assertTrue(screens.get(3).contains("Publish") && !screens.get(3).contains("Cancel"), out);
    }
}

package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.norlario.GameProcess;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhotoPostTest {

    @Test
    void aScreenshotPostIsStoredAndShownAndAnEmptyPostIsRefused(@TempDir Path run) throws Exception {
        // A noisy picture: its screenshot is far larger than one 24,576-byte chunk.
        BufferedImage picture = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 600; x++) picture.setRGB(x, y, random.nextInt());
        Path png = run.resolve("picture.png");
        ImageIO.write(picture, "png", png.toFile());

        String out = GameProcess.play(run, "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n",
                "tick 10", "screenshot " + png, "tick 20",
                "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 200",
                "click 145 100", "tick 20", "screen",
                // New post, the text, Attach photo, the screenshot, Publish.
                "click 300 96", "tick 5", "click 150 104", "type Look at this", "click 130 122", "tick 10",
                "click 131 135", "tick 5", "click 295 176", "tick 80", "screen",
                "payload norlario:community {\"op\":\"publish\",\"text\":\"\",\"photo\":\"\"}", "tick 10", "screen");

        // C1, C2: the storage service keeps its store in the world save; joining registered the player.
        Path store = run.resolve("saves/world/norlario/community");
        try (Stream<Path> profiles = Files.list(store.resolve("profiles"))) {
            assertEquals("Player", CommunityFiles.str(CommunityFiles.read(profiles.findFirst().orElseThrow()), "name"));
        }
        String[] screens = out.split("\\[screen\\]");
        // C3: the feed view came back for the Social tile.
        assertTrue(screens[1].contains("No posts yet."), out);
        // C4: the post is stored with its photo and the feed shows it.
        assertTrue(screens[2].contains("Look at this"), out);
        Path post;
        try (Stream<Path> posts = Files.list(store.resolve("posts"))) {
            post = posts.findFirst().orElseThrow();
        }
        var row = JsonParser.parseString(Files.readString(post)).getAsJsonObject();
        assertEquals("Look at this", CommunityFiles.str(row, "text"));
        // C5: the screenshot arrived whole in chunks, with a thumbnail at most 512 px wide.
        Path photo = store.resolve("photos").resolve(CommunityFiles.str(row, "photo"));
        Path screenshot;
        try (Stream<Path> shots = Files.list(run.resolve("screenshots"))) {
            screenshot = shots.findFirst().orElseThrow();
        }
        assertTrue(Files.size(screenshot) > 24_576);
        assertArrayEquals(Files.readAllBytes(screenshot), Files.readAllBytes(photo.resolve("original.png")));
        assertEquals(512, ImageIO.read(photo.resolve("thumbnail.png").toFile()).getWidth());
        // C4: an empty post is refused with the store's own error.
        assertTrue(screens[3].contains("Write something first."), out);
    }
}

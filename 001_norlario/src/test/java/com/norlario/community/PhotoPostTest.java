package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.norlario.GameProcess;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhotoPostTest {

    @Test
    void aScreenshotPostIsStoredShownAndFetchedBackAndAnEmptyPostIsRefused(@TempDir Path run) throws Exception {
        // A noisy picture: its screenshot is far larger than one 24,576-byte chunk.
        BufferedImage picture = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 600; x++) picture.setRGB(x, y, random.nextInt());
        Path png = run.resolve("picture.png");
        ImageIO.write(picture, "png", png.toFile());
        Path world = Files.writeString(run.resolve("world.txt"), "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n");
        try (GameProcess game = GameProcess.start(run, "client", "--world", world.toString(), "--chunks", "1")) {
            game.send("screenshot " + png, "tick 20").send(Phones.SOCIAL);
            // C3: the feed view came back for the Social tile.
            Phones.until(game, "No posts yet.", "tick 5");
            // C1, C2: the storage service keeps its store in the world save; joining registered the player.
            Path store = run.resolve("saves/world/norlario/community");
            try (Stream<Path> profiles = Files.list(store.resolve("profiles"))) {
                assertEquals("Player", CommunityFiles.str(CommunityFiles.read(profiles.findFirst().orElseThrow()), "name"));
            }
            // C4: New post, the text, Attach photo, the screenshot, Publish: stored, and the feed shows it.
            game.send("click 300 96", "tick 5", "click 150 104", "type Look at this", "click 130 122", "tick 10",
                    "click 131 135", "tick 5", "click 295 176", "tick 20");
            assertTrue(Phones.until(game, "Player", "tick 10").contains("Look at this"));
            var post = JsonParser.parseString(Files.readString(only(store.resolve("posts")))).getAsJsonObject();
            assertEquals("Look at this", CommunityFiles.str(post, "text"));
            // C5: the screenshot arrived whole in chunks, with a thumbnail 512 px wide.
            Path photo = store.resolve("photos").resolve(CommunityFiles.str(post, "photo"));
            Path screenshot = only(run.resolve("screenshots"));
            assertTrue(Files.size(screenshot) > 24_576);
            assertArrayEquals(Files.readAllBytes(screenshot), Files.readAllBytes(photo.resolve("original.png")));
            assertEquals(512, ImageIO.read(photo.resolve("thumbnail.png").toFile()).getWidth());
            // C6: with the phone's public cache cleared, the feed fetches the thumbnail and the picture the original.
            try (Stream<Path> cache = Files.walk(run.resolve("norlario/public-cache"))) {
                for (Path file : cache.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
            game.send("click 126 82", "tick 20", "click 150 127", "tick 40", "key 256", "tick 5");
            List<Path> fetched = fetched(run.resolve("norlario/public-cache"));
            assertArrayEquals(Files.readAllBytes(photo.resolve("thumbnail.png")), Files.readAllBytes(
                    fetched.stream().filter(file -> file.getParent().endsWith("thumb")).findFirst().orElseThrow()));
            assertArrayEquals(Files.readAllBytes(photo.resolve("original.png")), Files.readAllBytes(
                    fetched.stream().filter(file -> !file.getParent().endsWith("thumb")).findFirst().orElseThrow()));
            // C4: an empty post is refused with the store's own error.
            Phones.until(game, "Write something first.", "payload norlario:community {\"op\":\"publish\",\"text\":\"\",\"photo\":\"\"}", "tick 5");
            game.finish();
        }
    }

    private static Path only(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.findFirst().orElseThrow();
        }
    }

    /** The original.png files in the cache, once both variants are there (at most 30 s). */
    private static List<Path> fetched(Path cache) throws Exception {
        for (long end = System.nanoTime() + 30_000_000_000L; ; Thread.sleep(200)) {
            List<Path> files = List.of();
            if (Files.isDirectory(cache)) try (Stream<Path> walk = Files.walk(cache)) {
                files = walk.filter(file -> file.endsWith("original.png")).toList();
            }
            if (files.size() == 2 || System.nanoTime() > end) return files;
        }
    }
}

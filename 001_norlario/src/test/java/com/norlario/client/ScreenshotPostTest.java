package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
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
 * A screenshot taken in game, picked from the phone's gallery and posted (the player has a skin of their own); then a
 * second photo post interrupted by a reconnect.
 */
class ScreenshotPostTest {

    @Test
    void aScreenshotFromTheGalleryIsPostedWithTheSkinAsAvatar(@TempDir Path run) throws Exception {
        Random random = new Random(5);
        BufferedImage picture = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 300; x++) picture.setRGB(x, y, random.nextInt());
        ImageIO.write(picture, "png", run.resolve("picture.png").toFile());
        BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) skin.setRGB(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
        Files.createDirectories(run.resolve("skins"));
        ImageIO.write(skin, "png", run.resolve("skins/Player.png").toFile());

        String out = GameProcess.play(run, "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n",
                "tick 5", "screenshot " + run.resolve("picture.png"), "tick 20",
                "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 190", "click 140 100", "tick 10",
                // 1: New post, the text, Attach photo: the gallery
                "click 289 96", "tick 3", "click 211 105", "type Look at this", "click 131 122", "tick 10", "screen",
                // 2: the screenshot picked, Publish
                "click 155 132", "tick 20", "click 291 176", "tick 120", "screen", "textures",
                // 3: a photo-only post uploading, then a reconnect; 4: the editor again after reopening the phone
                "click 289 96", "tick 3", "click 131 122", "tick 10", "click 155 132", "tick 5", "click 291 176", "tick 2", "screen",
                "rejoin", "tick 20", "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 5", "click 140 100", "tick 10",
                "click 289 96", "tick 5", "screen");
        List<String> screens = List.of(out.split("\\[screen\\]"));
        Path screenshot;
        try (Stream<Path> shots = Files.list(run.resolve("screenshots"))) {
            screenshot = shots.filter(file -> file.toString().endsWith(".png")).findFirst().orElseThrow();
        }

        // C31: the screenshot is catalogued with a thumbnail.
        Path catalog = run.resolve("norlario/capture-catalog");
        Path record;
        try (Stream<Path> records = Files.list(catalog.resolve("records"))) {
            record = records.findFirst().orElseThrow();
        }
        assertEquals(screenshot.getFileName().toString(), CommunityFiles.str(CommunityFiles.read(record), "name"));
        assertTrue(Files.isRegularFile(catalog.resolve("thumbnails").resolve(record.getFileName().toString().replace(".json", ".png"))));
        // C32: the gallery lists it.
        assertTrue(screens.get(1).contains("Screenshots") && !screens.get(1).contains("No screenshots"), out);
        // C17: the post went out with the screenshot uploaded whole, and the feed shows it with its picture.
        assertTrue(screens.get(2).contains("Look at this"), out);
        Path store = run.resolve("saves/world/norlario/community");
        try (Stream<Path> posts = Files.list(store.resolve("posts"))) {
            var post = JsonParser.parseString(Files.readString(posts.findFirst().orElseThrow())).getAsJsonObject();
            assertArrayEquals(Files.readAllBytes(screenshot),
                    Files.readAllBytes(store.resolve("photos").resolve(CommunityFiles.str(post, "photo")).resolve("original.png")));
        }
        String textures = out.substring(out.indexOf("[textures]"));
        assertTrue(textures.contains("norlario:community/view_"), textures);
        // C33: the avatar is the live skin, and its pixels were read back from the texture into the avatar cache.
        assertTrue(textures.contains("minecraft:skins/"), textures);
        try (Stream<Path> avatars = Files.list(run.resolve("norlario/avatar-cache"))) {
            BufferedImage cached = ImageIO.read(avatars.findFirst().orElseThrow().toFile());
            assertEquals(skin.getRGB(9, 9), cached.getRGB(9, 9));
            assertEquals(skin.getRGB(40, 50), cached.getRGB(40, 50));
        }
        // C13: the reconnect reset the interrupted upload, so the editor no longer offers to cancel it.
        assertTrue(screens.get(3).contains("Cancel"), out);
        assertTrue(screens.get(4).contains("Publish") && !screens.get(4).contains("Cancel"), out);
    }
}

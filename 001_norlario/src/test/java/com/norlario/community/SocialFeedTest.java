package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocialFeedTest {

    @Test
    void aPhotoPostIsSeenLikedCommentedAndItsAuthorFollowed(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("world.txt"), "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n");
        BufferedImage picture = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(3);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 600; x++) picture.setRGB(x, y, random.nextInt());
        Path png = run.resolve("picture.png");
        ImageIO.write(picture, "png", png.toFile());
        String port = Phones.freePort();
        try (GameProcess server = Phones.server(run, world, port);
             GameProcess alice = Phones.player(run, world, port, "Alice");
             GameProcess bob = Phones.player(run, world, port, "Bob")) {
            alice.send("screenshot " + png, "tick 20").send(Phones.SOCIAL);
            bob.send(Phones.SOCIAL);
            // Alice publishes her screenshot; the editor gives way to the feed once the upload is done.
            alice.send("click 300 96", "tick 5", "click 150 104", "type Look at this", "click 130 122", "tick 10",
                    "click 131 135", "tick 5", "click 295 176", "tick 20");
            Phones.until(alice, "Following", "tick 10");
            // Bob's feed shows it and fetches the thumbnail; a click on the picture fetches the original.
            Phones.until(bob, "Look at this", "click 126 82", "tick 20");
            Path store = run.resolve("server/world/norlario/community");
            Path photo;
            try (Stream<Path> photos = Files.list(store.resolve("photos"))) {
                photo = photos.findFirst().orElseThrow();
            }
            bob.send("click 150 127", "tick 40", "key 256", "tick 5");
            List<Path> cached = waitFor(run.resolve("Bob/norlario/public-cache"), photo.getFileName().toString());
            // C6: both variants arrive whole.
            assertArrayEquals(Files.readAllBytes(photo.resolve("thumbnail.png")), Files.readAllBytes(
                    cached.stream().filter(file -> file.getParent().endsWith("thumb")).findFirst().orElseThrow()));
            assertArrayEquals(Files.readAllBytes(photo.resolve("original.png")), Files.readAllBytes(
                    cached.stream().filter(file -> !file.getParent().endsWith("thumb")).findFirst().orElseThrow()));
            // Bob likes it and comments.
            bob.send("click 110 142", "tick 10", "click 137 142", "tick 10", "click 150 174", "type Nice", "tick 2", "click 306 175");
            Phones.until(bob, "1 comments", "tick 5");
            // Alice's notices show both; opening one marks it read.
            String notices = Phones.until(alice, "Bob commented on your post", "click 237 82", "tick 10");
            assertTrue(notices.contains("Bob liked your post"), notices);
            alice.send("click 200 97", "tick 10");
            Phones.until(alice, "Nice", "tick 5");
            assertEquals(1, rows(store.resolve("notices")).stream().filter(row -> row.contains("\"read\":true")).count());
            // Alice writes her bio.
            alice.send("click 293 82", "tick 10", "click 288 126", "tick 5", "click 150 104", "type Trainer from Norlario",
                    "tick 2", "click 291 176", "tick 10");
            assertTrue(Phones.until(alice, "Edit bio", "tick 5").contains("Trainer from Norlario"));
            // Bob finds Alice by name and follows her; her profile counts him.
            bob.send("click 296 70", "tick 10", "click 200 95", "type ali", "tick 2", "click 296 95", "tick 20");
            assertFalse(Phones.until(bob, "Alice", "tick 5").contains("Bob"));
            bob.send("click 130 110", "tick 20", "click 239 125", "tick 10");
            Phones.until(bob, "Unfollow", "tick 5");
            Phones.until(alice, "1 followers", "click 293 82", "tick 10");
            alice.finish();
            bob.finish();
            server.finish();
        }
    }

    private static List<Path> waitFor(Path cache, String photo) throws Exception {
        for (long end = System.nanoTime() + 30_000_000_000L; ; Thread.sleep(200)) {
            List<Path> files = List.of();
            if (Files.isDirectory(cache)) try (Stream<Path> walk = Files.walk(cache)) {
                files = walk.filter(file -> file.toString().contains(photo) && file.endsWith("original.png")).toList();
            }
            if (files.size() == 2 || System.nanoTime() > end) return files;
        }
    }

    private static List<String> rows(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(file -> {
                try {
                    return Files.readString(file);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).toList();
        }
    }
}

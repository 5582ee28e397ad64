package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlario.GameProcess;
import com.norlario.community.CommunityFiles;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Alice and Bob on a dedicated server, each with the phone's Social screen open (Bob joins first): a photo post and what
 * it brings about, then a private chat with a photo, the chat deleted and Bob leaving.
 */
class TwoPlayerCommunityTest {
    private static final String BOOT = "hold norlario:smart_rotom\nuse\ntick 1\nrelease\ntick 190\nclick 140 100\ntick 10";

    @Test
    void aPhotoPostIsSeenLikedCommentedAndItsAuthorFollowed(@TempDir Path run) throws Exception {
        try (Players players = new Players(run)) {
            GameProcess alice = players.alice, bob = players.bob;
            alice.send(BOOT.split("\n"));
            bob.send(BOOT.split("\n"));
            // Alice: New post, the text, Attach photo, the screenshot, Publish.
            alice.send("click 289 96", "tick 3", "click 211 105", "type Look at this", "click 131 122", "tick 10", "click 155 132",
                    "tick 5", "click 291 176", "tick 60", "screen");
            screens(alice, 1);
            // Bob: 1 the feed again (Posts); 2 the picture opened and zoomed; 3 the heart and a comment on the post page
            // (scrolled down to it, then back up); 4 Alice's name and Follow; 5 the search for "Ali".
            bob.send("click 127 83", "tick 40", "screen", "textures", "click 153 135", "tick 40", "scroll 210 130 3", "tick 20",
                    "screen", "textures", "key 256", "tick 5", "click 115 159", "tick 10", "click 136 159", "tick 10", "click 193 175",
                    "type Nice shot", "key 257", "tick 10", "scroll 210 130 -5", "tick 2", "screen", "scroll 210 130 5", "tick 2",
                    "click 167 98", "tick 10", "click 246 126", "tick 10", "screen",
                    "click 300 70", "tick 3", "click 187 96", "type Ali", "key 257", "tick 10", "screen");
            List<String> seen = screens(bob, 5);
            // Alice: 2 her profile; 3 her notices; 4 the comment notice opened (scrolled to the comment); 5 the notices again.
            alice.send("click 296 83", "tick 10", "screen", "textures", "click 240 83", "tick 10", "screen", "click 220 127", "tick 10",
                    "scroll 210 130 -5", "tick 2", "screen",
                    "click 240 83", "tick 10", "screen");
            List<String> own = screens(alice, 5);
            List<String> textures = List.of(bob.output().split("\\[textures\\]"));

            // C4, C5, C17: the post is stored with its text; the screenshot, larger than one 24,576-byte chunk, arrived
            // whole, with a thumbnail 512 px wide; Alice's own post shows the picture from her copy of it.
            Path store = players.store();
            JsonObject post;
            try (Stream<Path> posts = Files.list(store.resolve("posts"))) {
                post = JsonParser.parseString(Files.readString(posts.findFirst().orElseThrow())).getAsJsonObject();
            }
            assertEquals("Look at this", CommunityFiles.str(post, "text"));
            Path stored = store.resolve("photos").resolve(CommunityFiles.str(post, "photo"));
            Path screenshot = players.screenshot(run.resolve("Alice"));
            assertTrue(Files.size(screenshot) > 24_576);
            assertArrayEquals(Files.readAllBytes(screenshot), Files.readAllBytes(stored.resolve("original.png")));
            assertEquals(512, ImageIO.read(stored.resolve("thumbnail.png").toFile()).getWidth());
            assertTrue(alice.output().split("\\[textures\\]")[1].contains("norlario:community/view_"), alice.output());
            // C12: on a dedicated server the local folders are kept per server address and world.
            try (Stream<Path> files = Files.walk(run.resolve("Bob/norlario/accounts"))) {
                var scope = CommunityFiles.read(files.filter(file -> file.endsWith("scope.json")).findFirst().orElseThrow());
                assertEquals("127.0.0.1:" + players.server.port(), CommunityFiles.str(scope, "connection"));
            }
            // C24, C6: Bob's feed fetched the thumbnail into his public cache and shows it.
            Path cache = players.scopeFolder(run.resolve("Bob"), "public-cache");
            Path photo;
            try (Stream<Path> photos = Files.list(cache)) {
                photo = photos.findFirst().orElseThrow();
            }
            assertTrue(seen.get(1).contains("Look at this") && Files.isRegularFile(photo.resolve("thumb/original.png")), bob.output());
            assertArrayEquals(Files.readAllBytes(stored.resolve("thumbnail.png")), Files.readAllBytes(photo.resolve("thumb/original.png")));
            assertTrue(textures.get(1).contains("norlario:community/view_"), bob.output());
            // C33: Alice's avatar is her live skin, and its pixels were read back from the texture into Bob's avatar cache.
            assertTrue(textures.get(1).contains("minecraft:skins/"), bob.output());
            BufferedImage skin = ImageIO.read(run.resolve("Bob/skins/Alice.png").toFile());
            BufferedImage cached = ImageIO.read(run.resolve("Bob/norlario/avatar-cache").resolve(id("Alice") + ".png").toFile());
            assertEquals(skin.getRGB(9, 9), cached.getRGB(9, 9));
            assertEquals(skin.getRGB(40, 50), cached.getRGB(40, 50));
            // C25: the picture opened the photo page, which fetched the original and shows it (no loading ring).
            assertArrayEquals(Files.readAllBytes(screenshot), Files.readAllBytes(photo.resolve("original.png")));
            assertTrue(seen.get(2).contains("Scroll to zoom") && !textures.get(2).contains("loading_ring"), bob.output());
            // C18, C19 seen by the other player; C22: Bob follows Alice and her profile counts him.
            assertTrue(seen.get(3).contains("Nice shot") && seen.get(3).contains("1 comments"), bob.output());
            assertTrue(seen.get(4).contains("Unfollow") && seen.get(4).contains("1 followers"), bob.output());
            assertTrue(own.get(2).contains("1 followers"), alice.output());
            // C15: the people search finds Alice by name.
            assertTrue(seen.get(5).contains("Alice") && seen.get(5).contains("Online"), bob.output());
            // C23: Alice's notices list all three with the unread badge; opening one marks only it read.
            assertTrue(own.get(3).contains("Bob followed you") && own.get(3).contains("Bob commented on your post")
                    && own.get(3).contains("Bob liked your post") && own.get(3).contains(" !\n"), alice.output());
            assertTrue(own.get(4).contains("Nice shot"), alice.output());
            List<JsonObject> notices = new ArrayList<>();
            try (Stream<Path> files = Files.list(store.resolve("notices"))) {
                for (Path file : files.toList()) notices.add(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
            }
            for (JsonObject notice : notices)
                assertEquals(CommunityFiles.str(notice, "kind").equals("comment"), notice.get("read").getAsBoolean(), notices.toString());
        }
    }

    @Test
    void aPrivateChatCarriesTextAndAPhotoUntilDeletedOrTheOtherLeaves(@TempDir Path run) throws Exception {
        try (Players players = new Players(run)) {
            GameProcess alice = players.alice, bob = players.bob;
            alice.send(BOOT.split("\n"));
            bob.send(BOOT.split("\n"));
            // Alice: Search, "Bob", Message beside him, "Hi Bob" sent with Enter.
            alice.send("click 300 70", "tick 3", "click 187 96", "type Bob", "key 257", "tick 10", "click 290 114", "tick 40",
                    "click 244 175", "type Hi Bob", "key 257", "tick 20", "textures");
            alice.await("[textures]");
            // Bob: 1 Messages; 2 Alice's chat opened.
            bob.send("click 183 83", "tick 10", "screen", "click 138 101", "tick 20", "screen");
            screens(bob, 2);
            // Alice: the screenshot attached and sent.
            alice.send("click 174 175", "tick 10", "click 155 132", "tick 5", "click 315 175", "tick 80");
            bob.send("tick 100", "textures");
            bob.await("[textures]");
            // Alice: 1 the chat deleted; 2 twenty messages sent as Bob leaves.
            alice.send("click 316 98", "tick 3", "click 237 144", "tick 10", "screen", "click 244 175");
            screens(alice, 1);
            for (int i = 0; i < 20; i++) alice.send("type x", "key 257");
            bob.finish();
            alice.send("tick 40", "screen");
            List<String> own = screens(alice, 2), seen = screens(bob, 2);

            Path bobHistory = players.scopeFolder(run.resolve("Bob"), "history").resolve(id("Alice"));
            Path aliceHistory = players.scopeFolder(run.resolve("Alice"), "history").resolve(id("Bob"));
            // C26, C7: the handshake relayed through the server left Bob's client with Alice's key pinned. Bob saw the
            // message unread, then read it; it is stored decrypted on his side, delivered on Alice's (the check mark),
            // and the server never held the text.
            assertTrue(Files.exists(run.resolve("Bob/norlario/accounts").resolve(id("Bob")).resolve("trusted-contacts")
                    .resolve(id("Alice") + ".json")), "Bob has no pin of Alice's key:\n" + bob.output());
            assertTrue(seen.get(1).contains("Hi Bob") && seen.get(1).contains(" !\n"), bob.output());
            assertTrue(seen.get(2).contains("Hi Bob") && !seen.get(2).contains(" !\n"), bob.output());
            assertTrue(Files.readString(bobHistory.resolve("messages.jsonl")).contains("\"text\":\"Hi Bob\""));
            assertTrue(alice.output().split("\\[textures\\]")[1].contains("icon_check.png"), alice.output());
            try (Stream<Path> files = Files.walk(run.resolve("server"))) {
                for (Path file : files.filter(Files::isRegularFile).toList())
                    assertFalse(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Hi Bob"), file.toString());
            }
            // C27: the photo reached Bob whole and his chat shows it.
            Path received;
            try (Stream<Path> files = Files.list(bobHistory.resolve("attachments"))) {
                received = files.findFirst().orElseThrow().resolve("original.png");
            }
            assertArrayEquals(Files.readAllBytes(players.screenshot(run.resolve("Alice"))), Files.readAllBytes(received));
            assertTrue(bob.output().split("\\[textures\\]")[1].contains("norlario:community/view_"), bob.output());
            // C28: Alice's copy of the chat is gone, Bob's stays.
            assertFalse(own.get(1).contains("Hi Bob"), alice.output());
            assertFalse(Files.readString(aliceHistory.resolve("messages.jsonl")).contains("Hi Bob"));
            assertTrue(Files.readString(bobHistory.resolve("messages.jsonl")).contains("Hi Bob"));
            // C30: the server answered messages for Bob after he left with "offline", shown translated.
            assertTrue(own.get(2).contains("That player is offline."), alice.output());
        }
    }

    /** The UUID the server gives a player of this name (offline mode). */
    private static String id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Waits until the game printed more than {@code count} screen dumps and returns them, index 1 being the first. */
    private static List<String> screens(GameProcess game, int count) throws InterruptedException {
        for (long end = System.nanoTime() + 90_000_000_000L; ; Thread.sleep(100)) {
            List<String> screens = List.of(game.output().split("\\[screen\\]"));
            if (screens.size() > count && screens.get(count).contains("[hud]")) return screens;
            if (System.nanoTime() > end) throw new AssertionError("Waiting for screen " + count + ":\n" + game.output());
        }
    }

    /**
     * A dedicated server with Bob, then Alice (who has taken a screenshot of a picture wider than the 512 px thumbnail,
     * noisy at the top), joined; Alice has a skin of her own, which Bob's game finds in its skins folder.
     */
    private static final class Players implements AutoCloseable {
        final GameProcess server, alice, bob;
        private final Path run;

        Players(Path run) throws Exception {
            this.run = run;
            Path world = Files.writeString(run.resolve("world.txt"), "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n");
            Random random = new Random(9);
            BufferedImage picture = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 50; y++) for (int x = 0; x < 600; x++) picture.setRGB(x, y, random.nextInt());
            ImageIO.write(picture, "png", run.resolve("picture.png").toFile());
            BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) skin.setRGB(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            Files.createDirectories(run.resolve("Bob/skins"));
            ImageIO.write(skin, "png", run.resolve("Bob/skins/Alice.png").toFile());
            server = GameProcess.server(run, world);
            bob = GameProcess.join(run, world, server, "Bob");
            alice = GameProcess.join(run, world, server, "Alice");
            alice.send("screenshot " + run.resolve("picture.png"), "tick 20");
        }

        Path store() throws IOException {
            try (Stream<Path> files = Files.walk(run.resolve("server"))) {
                return files.filter(file -> file.endsWith("norlario/community")).findFirst().orElseThrow();
            }
        }

        /** The folder {@code name} of this client's world scope: history under its account, or the public cache. */
        Path scopeFolder(Path client, String name) throws IOException {
            try (Stream<Path> files = Files.walk(client.resolve("norlario"))) {
                return files.filter(file -> file.getFileName().toString().equals(name) && Files.isDirectory(file)).findFirst()
                        .map(folder -> name.equals("history") ? folder : folder.toFile().listFiles()[0].toPath()).orElseThrow();
            }
        }

        Path screenshot(Path client) throws IOException {
            try (Stream<Path> shots = Files.list(client.resolve("screenshots"))) {
                return shots.findFirst().orElseThrow();
            }
        }

        @Override
        public void close() throws InterruptedException {
            alice.close();
            bob.close();
            server.finish();
            server.close();
        }
    }
}

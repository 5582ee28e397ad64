package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlario.GameProcess;
import com.norlario.community.CommunityFiles;
import com.norlario.community.Phones;

import dev.selvevel.MapFiles;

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
    @Test
    void aPhotoPostIsSeenLikedCommentedAndItsAuthorFollowed(@TempDir Path run) throws Exception {
        try (Players players = new Players(run)) {
            GameProcess alice = players.alice, bob = players.bob;
            Phones.social(alice, bob);
            // Alice: New post, the text, Attach photo, the screenshot, Publish; the feed once the upload is done, where
            // her post shows the picture from her copy of it.
            alice.send("click 289 96", "tick 3", "click 211 105", "type Look at this", "click 131 122", "tick 10", "click 155 132",
                    "tick 5", "click 291 176");
            alice.until("Following", "tick 5");
            alice.untilDrawn("norlario:community/view_", "tick 5");
            // Bob: the feed again (Posts) until it shows the post, then its thumbnail.
            bob.until("Look at this", "click 127 83", "tick 10");
            String thumbnail = bob.untilDrawn("norlario:community/view_", "tick 5");
            // Bob: the picture opened, its original fetched into his public cache, and zoomed.
            Path photo;
            try (Stream<Path> photos = Files.list(players.scopeFolder(run.resolve("Bob"), "public-cache"))) {
                photo = photos.findFirst().orElseThrow();
            }
            bob.send("click 153 135");
            MapFiles.await("the original in Bob's public cache", () -> Files.exists(photo.resolve("original.png")) ? true : null);
            String original = bob.untilDrawn("", "scroll 210 130 3", "tick 20");
            bob.until("Scroll to zoom", "tick 1");
            // Bob: the heart and a comment on the post page (scrolled down to it, then back up); Alice's name and Follow;
            // the search for "Ali".
            bob.send("key 256", "tick 5", "click 115 159", "tick 10", "click 136 159", "tick 10", "click 193 175", "type Nice shot",
                    "key 257");
            bob.until("1 comments", "tick 2");
            String comment = bob.until("Nice shot", "scroll 210 130 -5", "tick 2");
            bob.send("scroll 210 130 5", "tick 2", "click 167 98");
            bob.until("Follow", "tick 5");
            bob.send("click 246 126");
            String followed = bob.until("Unfollow", "tick 5");
            bob.send("click 300 70", "tick 3", "click 187 96", "type Ali", "key 257");
            String found = bob.until("Online", "tick 5");
            // Alice: her profile counting Bob; her notices; the comment notice opened (scrolled to the comment); the
            // notices again.
            alice.until("1 followers", "click 296 83", "tick 5");
            String inbox = alice.until("Bob followed you", "click 240 83", "tick 5");
            alice.send("click 220 127");
            alice.until("Nice shot", "scroll 210 130 -5", "tick 2");
            alice.until("Bob followed you", "click 240 83", "tick 5");

            // The post is stored with its text; the screenshot, larger than one 24,576-byte chunk, arrived
            // whole, with a thumbnail 512 px wide; Alice's own post showed the picture from her copy of it (waited for above).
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
            // On a dedicated server the local folders are kept per server address and world.
            try (Stream<Path> files = Files.walk(run.resolve("Bob/norlario/accounts"))) {
                var scope = CommunityFiles.read(files.filter(file -> file.endsWith("scope.json")).findFirst().orElseThrow());
                assertEquals("127.0.0.1:" + players.server.port(), CommunityFiles.str(scope, "connection"));
            }
            // Bob's feed fetched the thumbnail into his public cache and showed it (waited for above).
            assertArrayEquals(Files.readAllBytes(stored.resolve("thumbnail.png")), Files.readAllBytes(photo.resolve("thumb/original.png")));
            // Alice's avatar is her live skin, and its pixels were read back from the texture into Bob's avatar cache.
            assertTrue(thumbnail.contains("minecraft:skins/"), thumbnail);
            BufferedImage skin = ImageIO.read(run.resolve("Bob/skins/Alice.png").toFile());
            BufferedImage cached = ImageIO.read(run.resolve("Bob/norlario/avatar-cache").resolve(id("Alice") + ".png").toFile());
            assertEquals(skin.getRGB(9, 9), cached.getRGB(9, 9));
            assertEquals(skin.getRGB(40, 50), cached.getRGB(40, 50));
            // The picture opened the photo page, which fetched the original and shows it (no loading ring).
            assertArrayEquals(Files.readAllBytes(screenshot), Files.readAllBytes(photo.resolve("original.png")));
            assertFalse(original.contains("loading_ring"), original);
            // The like and the comment seen by the other player; Bob follows Alice and her profile counts him (Alice waited for it).
            assertTrue(comment.contains("1 comments"), comment);
            assertTrue(followed.contains("1 followers"), followed);
            // The people search finds Alice by name.
            assertTrue(found.contains("Alice"), found);
            // Alice's notices list all three with the unread badge; opening one (which showed the comment) marks
            // only it read.
            assertTrue(inbox.contains("Bob commented on your post") && inbox.contains("Bob liked your post") && inbox.contains(" !\n"), inbox);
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
            Phones.social(alice, bob);
            // Alice: Search, "Bob", Message beside him; "Hi Bob" typed and Enter pressed until it has gone out (once the
            // private link through the server is ready) and its check mark shows it delivered.
            alice.send("click 300 70", "tick 3", "click 187 96", "type Bob", "key 257");
            alice.until(" Message\n", "tick 5");
            alice.send("click 290 114", "tick 5", "click 244 175", "type Hi Bob");
            alice.untilDrawn("icon_check.png", "key 257", "tick 5");
            // Bob: Messages, with the message unread; Alice's chat opened.
            String listed = bob.until("Hi Bob", "click 183 83", "tick 5");
            String read = bob.until("Hi Bob", "click 138 101", "tick 20");
            // Alice: the screenshot attached and sent, until Bob's chat shows it.
            alice.send("click 174 175", "tick 10", "click 155 132", "tick 5", "click 315 175");
            bob.untilDrawn("norlario:community/view_", "tick 5");
            // Alice: the chat deleted; then twenty messages sent as Bob leaves.
            alice.until("Delete this chat?", "click 316 98", "tick 3");
            String deleted = alice.until("", "click 237 144", "tick 10");
            alice.send("click 244 175");
            for (int i = 0; i < 20; i++) alice.send("type x", "key 257");
            bob.finish();
            // The server answered messages for Bob after he left with "offline", shown translated.
            alice.until("That player is offline.", "tick 5");

            Path bobHistory = players.scopeFolder(run.resolve("Bob"), "history").resolve(id("Alice"));
            Path aliceHistory = players.scopeFolder(run.resolve("Alice"), "history").resolve(id("Bob"));
            // The handshake relayed through the server left Bob's client with Alice's key pinned. Bob saw the
            // message unread, then read it; it is stored decrypted on his side, delivered on Alice's (the check mark
            // waited for above), and the server never held the text.
            assertTrue(Files.exists(run.resolve("Bob/norlario/accounts").resolve(id("Bob")).resolve("trusted-contacts")
                    .resolve(id("Alice") + ".json")), "Bob has no pin of Alice's key:\n" + bob.output());
            assertTrue(listed.contains(" !\n"), listed);
            assertFalse(read.contains(" !\n"), read);
            assertTrue(Files.readString(bobHistory.resolve("messages.jsonl")).contains("\"text\":\"Hi Bob\""));
            try (Stream<Path> files = Files.walk(run.resolve("server"))) {
                for (Path file : files.filter(Files::isRegularFile).toList())
                    assertFalse(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Hi Bob"), file.toString());
            }
            // The photo reached Bob whole and his chat showed it (waited for above).
            Path received;
            try (Stream<Path> files = Files.list(bobHistory.resolve("attachments"))) {
                received = files.findFirst().orElseThrow().resolve("original.png");
            }
            assertArrayEquals(Files.readAllBytes(players.screenshot(run.resolve("Alice"))), Files.readAllBytes(received));
            // Alice's copy of the chat is gone, Bob's stays.
            assertFalse(deleted.contains("Hi Bob"), deleted);
            assertFalse(Files.readString(aliceHistory.resolve("messages.jsonl")).contains("Hi Bob"));
            assertTrue(Files.readString(bobHistory.resolve("messages.jsonl")).contains("Hi Bob"));
        }
    }

    /** The UUID the server gives a player of this name (offline mode). */
    private static String id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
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

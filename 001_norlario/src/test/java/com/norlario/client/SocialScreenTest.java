package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.norlario.GameProcess;
import com.norlario.community.CommunityFiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One player on the phone's Social screen: a post published, liked, commented and deleted, the bio edited, the people
 * search, a refused empty post with its error banner, Escape back to the menu and the Trades tile.
 */
class SocialScreenTest {

    @Test
    void postsProfileSearchAndErrorsOnThePhone(@TempDir Path run) throws Exception {
        String out = GameProcess.play(run, "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n",
                "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 190",
                // 1: the Social tile
                "click 140 100", "tick 10", "screen",
                // 2: New post, the text, Publish
                "click 289 96", "tick 3", "click 211 105", "type Hello from the phone", "tick 2", "click 291 176", "tick 10", "screen",
                // 3: the heart; 4: the comment count opens the post, a comment sent with Enter
                "click 115 132", "tick 10", "screen",
                "click 136 132", "tick 10", "click 193 175", "type Nice one", "key 257", "tick 10", "screen",
                // 5: Back to the feed, the trash icon; 6: Delete post
                "click 118 190", "tick 10", "click 315 111", "tick 3", "screen", "click 237 144", "tick 10", "screen",
                // 7: Profile, Edit bio, the text, Save
                "click 296 83", "tick 10", "click 288 126", "tick 3", "click 211 105", "type Trainer from Pallet", "tick 2",
                "click 291 176", "tick 10", "screen",
                // 8: Search, the name, Enter
                "click 300 70", "tick 3", "click 187 96", "type Play", "key 257", "tick 10", "screen",
                // 9: Posts, New post, "x" typed, then erased and Publish clicked within the same frame
                "click 127 83", "tick 5", "click 289 96", "tick 3", "click 211 105", "type x", "tick 1", "key 259", "click 291 176",
                "tick 10", "screen",
                // 10: the error banner clicked; 11: Escape; 12: the Trades tile
                "click 232 190", "tick 10", "screen", "key 256", "tick 2", "screen", "click 215 100", "tick 10", "screen");
        List<String> screens = List.of(out.split("\\[screen\\]"));
        Path store = run.resolve("saves/world/norlario/community");

        // The Social tile opens the community screen on the feed. Its heading is placed by the glyphs' ink.
        assertTrue(screens.get(1).contains("CommunityScreen") && screens.get(1).contains("No posts yet."), out);
        assertTrue(screens.get(1).contains("  112,67 Community\n"), out);
        // The world identity gave this account and world a local folder.
        try (Stream<Path> files = Files.walk(run.resolve("norlario/accounts"))) {
            var scope = CommunityFiles.read(files.filter(file -> file.endsWith("scope.json")).findFirst().orElseThrow());
            assertTrue(CommunityFiles.str(scope, "connection").startsWith("local:"), scope.toString());
        }
        // Through the client's receivers and the feed: the post is stored and the feed shows it.
        assertTrue(screens.get(2).contains("Hello from the phone"), out);
        // The heart counts the like.
        assertTrue(screens.get(3).contains("  116,130 1\n"), out);
        // The post page shows the comment.
        assertTrue(screens.get(4).contains("1 comments") && screens.get(4).contains("Nice one"), out);
        // The dialog, then the post is gone from the feed and the store.
        assertTrue(screens.get(5).contains("Delete this post?"), out);
        assertTrue(screens.get(6).contains("No posts yet.") && !screens.get(6).contains("Hello from the phone"), out);
        try (Stream<Path> posts = Files.list(store.resolve("posts"))) {
            assertEquals(0, posts.count());
        }
        // The saved bio on the profile and in the store, in the profile that joining registered (the store
        // is kept in the world save).
        assertTrue(screens.get(7).contains("Trainer from Pallet"), out);
        try (Stream<Path> profiles = Files.list(store.resolve("profiles"))) {
            var profile = JsonParser.parseString(Files.readString(profiles.findFirst().orElseThrow())).getAsJsonObject();
            assertEquals("Trainer from Pallet", CommunityFiles.str(profile, "description"));
            assertEquals("Player", CommunityFiles.str(profile, "name"));
        }
        // The people search finds the player.
        assertTrue(screens.get(8).contains("Player") && screens.get(8).contains("Online"), out);
        // The store's own error for the empty post, translated; clicking the banner clears it; Escape leaves.
        assertTrue(screens.get(9).contains("Write something first."), out);
        assertFalse(screens.get(10).contains("Write something first."), out);
        assertTrue(screens.get(11).contains("MenuScreen"), out);
        // The Trades tile opens the people search.
        assertTrue(screens.get(12).contains("CommunityScreen") && screens.get(12).contains("Search players"), out);
    }

    @Test
    void anOlderFeedPageStaysThroughThePoll(@TempDir Path run) throws Exception {
        List<String> lines = new ArrayList<>(List.of("hold norlario:smart_rotom", "use", "tick 1", "release", "tick 190"));
        for (int i = 1; i <= 12; i++) lines.add("payload norlario:community {\"op\":\"publish\",\"text\":\"post number " + i + "\"}");
        // The Social tile, down to Older, then past the 100-tick poll.
        lines.addAll(List.of("tick 20", "click 140 100", "tick 10", "scroll 300 300 -30", "tick 20", "click 210 178", "tick 10",
                "screen", "tick 110", "screen"));
        String out = GameProcess.play(run, "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n", lines.toArray(String[]::new));
        List<String> screens = List.of(out.split("\\[screen\\]"));
        // The older page shows posts 1 and 2, and the poll asks for that page again, not the newest.
        assertTrue(screens.get(1).contains("post number 1\n") && !screens.get(1).contains("post number 12"), out);
        assertTrue(screens.get(2).contains("post number 1\n") && !screens.get(2).contains("post number 12"), out);
    }
}

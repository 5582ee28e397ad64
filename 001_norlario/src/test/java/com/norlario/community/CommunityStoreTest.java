/*
 * Drives CommunityStore directly against a temporary folder: a registered player publishes a post,
 * and a second store opened on the same folder must still return that post in the feed with its
 * text and author. A refused publish throws IllegalArgumentException whose message is the refusal
 * code, and must leave the feed empty.
 */
package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommunityStoreTest {
    private final UUID me = UUID.randomUUID();

    @Test
    void publishedPostIsInTheFeedAfterReopening(@TempDir Path root) throws Exception {
        var store = new CommunityStore(root);
        store.register(me, "Ash");
        // Publishing answers with the feed view itself, so the new post is already at index 0 of
        // the response's posts.
        var response = store.request(me, CommunityFiles.object("op", "publish", "text", "Hello Kanto", "photo", ""), Set.of());
        assertEquals("feed", CommunityFiles.str(response, "view"));
        assertEquals("Hello Kanto", CommunityFiles.str(response.getAsJsonArray("posts").get(0).getAsJsonObject(), "text"));

        // A fresh store on the same root can only find the post if the publish was written under
        // that folder, not just held in memory.
        var feed = new CommunityStore(root).request(me, CommunityFiles.object("op", "feed"), Set.of());
        var post = feed.getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals("Hello Kanto", CommunityFiles.str(post, "text"));
        assertEquals(me.toString(), CommunityFiles.str(post, "author"));
    }

    @Test
    void publishRefusesTooLongAndPathLikeRequests(@TempDir Path root) throws Exception {
        var store = new CommunityStore(root);
        store.register(me, "Ash");
        // Both the over-long text and the photo value containing ".." give the same refusal code.
        assertEquals("invalid_request", refusal(store, CommunityFiles.object("op", "publish", "text", "x".repeat(501), "photo", "")));
        assertEquals("invalid_request", refusal(store, CommunityFiles.object("op", "publish", "text", "hi", "photo", "../profiles")));
        // Neither refused request may have stored a post.
        assertEquals(0, store.request(me, CommunityFiles.object("op", "feed"), Set.of()).getAsJsonArray("posts").size());
    }

    private String refusal(CommunityStore store, JsonObject q) {
        return assertThrows(IllegalArgumentException.class, () -> store.request(me, q, Set.of())).getMessage();
    }
}

/*
 * Connects two PrivateChannel ends through a handshake, verifies both, then sends one chat message
 * encrypted by one end and decrypted by the other before storing it in a LocalConversation. The
 * history folder is reopened twice to check that the message, its unread count and the read mark
 * all survive a new instance.
 */
package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrivateConversationTest {
    @Test
    void textSentOverVerifiedChannelIsStoredAndCountedUnread(@TempDir Path dir) throws Exception {
        UUID alice = UUID.randomUUID(), bob = UUID.randomUUID();
        try (var a = new PrivateChannel(PrivateChannel.identity(dir.resolve("a.key")), true, "world");
             var b = new PrivateChannel(PrivateChannel.identity(dir.resolve("b.key")), false, "world")) {
            // Three handshake messages in this order: b reads a's first, a reads b's, then b reads
            // a's second.
            b.readHandshake(a.writeHandshake());
            a.readHandshake(b.writeHandshake());
            b.readHandshake(a.writeHandshake());
            assertEquals(a.safetyCode(), b.safetyCode());
            // Until verify is called, encrypting is refused with SecurityException, even though
            // both safety codes already match.
            assertThrows(SecurityException.class, () -> a.encrypt(new byte[1]));
            a.verify(a.remoteIdentity());
            b.verify(b.remoteIdentity());

            var sent = CommunityFiles.object("op", "text", "id", UUID.randomUUID().toString(), "text", "Meet at the gym",
                "sent", 1L, "sender", alice.toString(), "received", 0, "delivered", false);
            byte[] plain = b.decrypt(a.encrypt(CommunityFiles.JSON.toJson(sent).getBytes(StandardCharsets.UTF_8)));
            var received = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();

            var history = dir.resolve("history");
            var conversation = new LocalConversation(history, alice);
            // Appending the same message twice stores it once: the second call returns false.
            assertTrue(conversation.append(received));
            assertFalse(conversation.append(received));
            assertEquals(1, conversation.unread(bob.toString()));

            var reopened = new LocalConversation(history, alice);
            assertEquals(1, reopened.unread(bob.toString()));
            assertEquals("Meet at the gym", CommunityFiles.str(reopened.messages().getFirst(), "text"));
            // markRead is persisted, so a third instance on the same folder counts no unread
            // messages.
            reopened.markRead();
            assertEquals(0, new LocalConversation(history, alice).unread(bob.toString()));
        }
    }
}

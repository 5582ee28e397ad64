package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhoneTradeTest {

    @Test
    void aTradeInvitedFromTheChatOpensFarApartAndCompletesOnBothPhones(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("world.txt"), "fill -40 60 -40 39 63 39 minecraft:stone\nspawn 0 64 0\n");
        try (GameProcess server = GameProcess.server(run, world);
             GameProcess alice = GameProcess.join(run, world, server, "Alice");
             GameProcess bob = GameProcess.join(run, world, server, "Bob")) {
            // 85 blocks apart: too far for Cobblemon's own trade check.
            alice.send("pos -30 64 -30");
            bob.send("pos 30 64 30");
            Phones.social(alice, bob);
            // Alice finds Bob, opens his profile, then the chat (its private link) and, once ready, the trade dialog.
            alice.send("click 296 70", "tick 10", "click 200 95", "type Bob", "tick 2", "click 296 95", "tick 20", "click 130 110");
            alice.until("Follow", "tick 5");
            alice.send("click 295 126");
            alice.until("Trade with Bob?", "click 295 99", "tick 5");
            alice.send("click 240 146");
            // The invite shows in Alice's chat, reaches Bob's with its Accept button and is written on the server.
            alice.until("You sent a trade invitation", "tick 5");
            String invite = bob.until("Alice wants to trade", "click 178 82", "tick 10", "click 130 98", "tick 10");
            assertTrue(invite.contains("Accept"), invite);
            assertTrue(tradeStates(run).contains("\"requested\""), tradeStates(run));
            // Bob accepts and Cobblemon's manager opens the trade although they stand far apart.
            bob.until("Trade accepted", "click 220 123", "tick 10");
            alice.until("Trade accepted", "tick 5");
            assertTrue(server.output().contains("Trade opened between"), server.output());
            // Completing the trade marks the invite completed in both players' chats.
            alice.send("trade");
            alice.until("Trade completed", "tick 5");
            bob.until("Trade completed", "tick 5");
            assertTrue(tradeStates(run).contains("\"completed\""), tradeStates(run));
            for (String player : new String[] {"Alice", "Bob"}) {
                try (Stream<Path> files = Files.walk(run.resolve(player))) {
                    assertTrue(files.filter(file -> file.endsWith("messages.jsonl")).anyMatch(file -> read(file).contains("\"state\":\"completed\"")), player);
                }
            }
            // An invitation to a player who has left gets the offline error.
            bob.finish();
            assertFalse(alice.until("Offline", "tick 10").contains("That player is offline."));
            String bobId = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)).toString();
            alice.until("That player is offline.", "payload norlario:community {\"op\":\"trade_request\",\"target\":\"" + bobId + "\"}", "tick 5");
            alice.finish();
            server.finish();
        }
    }

    private static String tradeStates(Path run) throws Exception {
        StringBuilder states = new StringBuilder();
        try (Stream<Path> files = Files.list(run.resolve("server/world/norlario/community/trades"))) {
            files.forEach(file -> states.append(read(file)).append('\n'));
        }
        return states.toString();
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrivateRelayTest {

    @Test
    void aLinkOpenedOnOnePhoneReachesTheOtherPlayerThroughTheServer(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("world.txt"), "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n");
        try (GameProcess server = GameProcess.server(run, world)) {
            try (GameProcess alice = GameProcess.join(run, world, server, "Alice");
                 GameProcess bob = GameProcess.join(run, world, server, "Bob")) {
                alice.await("Bob joined the game");
                // Alice boots her phone, opens Social, searches the players and presses Message beside Bob: her client
                // starts the Noise handshake, relayed through the server both ways.
                alice.send("hold norlario:smart_rotom", "use", "tick 1", "release", "tick 180", "click 140 105", "tick 20",
                        "click 300 70", "tick 20", "screen");
                alice.await(" Message\n");
                alice.send("click 292 132", "tick 20", "screen");
                alice.await("Write a message");
                // Bob's client pins Alice's key once her last handshake message has come through.
                Path pin = run.resolve("Bob/norlario/accounts").resolve(offline("Bob")).resolve("trusted-contacts")
                        .resolve(offline("Alice") + ".json");
                for (long end = System.nanoTime() + 20_000_000_000L; !Files.exists(pin) && System.nanoTime() < end; ) Thread.sleep(200);
                assertTrue(Files.exists(pin), "Bob has no pin of Alice's key:\n" + bob.output() + "\n" + alice.output());
                alice.finish();
                bob.finish();
            }
            server.finish();
        }
    }

    private static String offline(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}

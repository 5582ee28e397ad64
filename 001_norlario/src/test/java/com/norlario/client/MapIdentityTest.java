/*
 * Runs a dedicated server and a joining client in separate processes and checks where the client
 * stores a new waypoint. The folder must be named after the server's address, its port and the
 * world identity the server sent.
 */
package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapIdentityTest {

    @Test
    void onADedicatedServerWaypointsAreStoredUnderTheWorldIdentityItSent(@TempDir Path run) throws Exception {
        // A stone slab with a spawn point on top.
        Path world = Files.writeString(run.resolve("world.txt"), "fill -16 0 -16 15 54 15 minecraft:stone\nspawn 0 55 0\n");
        String port;
        // The port is kept after the server closes, because the folder name checked below contains
        // it.
        try (GameProcess server = GameProcess.server(run, world)) {
            port = server.port();
            try (GameProcess client = GameProcess.join(run, world, server, "Player")) {
                client.send("tick 5", "key key.selvevel.new_waypoint", "tick 2", "click 160 205", "tick 2").finish();
            }
            // Both processes quit through their consoles before the client's files are read.
            server.send("stop").finish();
        }
        List<Path> worlds;
        // The client's run folder is named after the player, as join sets it.
        try (Stream<Path> folders = Files.list(run.resolve("Player/selvevel"))) {
            worlds = folders.filter(Files::isDirectory).toList();
        }
        assertEquals(1, worlds.size(), worlds.toString());
        // The name holds the server's address and port, then a 36-character id, then a suffix.
        assertTrue(worlds.get(0).getFileName().toString().matches("norlario-mp-127\\.0\\.0\\.1_" + port + "_[0-9a-f-]{36}-.*"), worlds.toString());
        assertTrue(Files.readString(worlds.get(0).resolve("waypoints.json")).contains("\"Waypoint 1\""));
    }
}

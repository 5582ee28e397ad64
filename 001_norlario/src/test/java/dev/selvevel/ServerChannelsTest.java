package dev.selvevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerChannelsTest {
    @Test
    void theServerNamesTheWorldTracksPlayersAndSetsFairPlay(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("flat.txt"), MapFiles.FLAT);
        try (GameProcess server = GameProcess.server(run, world);
             GameProcess alice = GameProcess.join(run, world, server, "Alice");
             GameProcess bob = GameProcess.join(run, world, server, "Bob")) {
            // Bob walks beyond the chunks Alice's client loads: her world, and so her radar, no longer has him.
            bob.send("pos 80 55 0", "command say moved");
            alice.await("[Server] moved");
            String far = MapFiles.screen(alice, "open dev.selvevel.MapScreen", "tick 3");
            assertFalse(far.contains(" Bob\n"), far);
            // On Xaero's channel the server names the world, greets (Alice answers) and reports Bob's position.
            server.send("xaero id 42", "xaero hello", "tick 5", "xaero track");
            alice.await("The server names this world 0000002a");
            server.await("Alice answered Xaero's handshake: kind 1, protocol 3");
            assertNotNull(MapFiles.find(run.resolve("Alice"), "-id-0000002a"));
            // As norlario has it, the map itself is kept under the world identity norlario's server sent.
            Path map = MapFiles.await("Alice's map", () -> MapFiles.find(run.resolve("Alice"), "/dim-minecraft_overworld-b172b996"));
            assertTrue(map.toString().contains("norlario-mp-127.0.0.1_"), map.toString());
            // Bob is on Alice's radar again, where the server reported him (the report follows the greeting by 5 ticks).
            String radar = MapFiles.screen(alice, "tick 3");
            for (int i = 0; i < 100 && !radar.contains(" Bob\n"); i++) radar = MapFiles.screen(alice, "tick 3");
            assertTrue(radar.contains(" Bob\n"), radar);

            // A game message carrying the fair-play sentinel turns fog of war on and the radar off.
            server.send("say §f§a§i§r§x§a§e§r§o");
            alice.await("Server asked for fair play: cave slices show only what you've seen, and the radar is off");
            String fair = MapFiles.screen(alice, "tick 3");
            assertFalse(fair.contains(" Bob\n"), fair);
        }
    }
}

package dev.selvevel.waypoint;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import dev.selvevel.MapFiles;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SharedWaypointsTest {
    @Test
    void waypointsTravelThroughTheServersChatAndDeathsLeaveMarkers(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("flat.txt"), MapFiles.FLAT);
        try (GameProcess server = GameProcess.server(run, world);
             GameProcess alice = GameProcess.join(run, world, server, "Alice");
             GameProcess bob = GameProcess.join(run, world, server, "Bob")) {
            // S24: Alice shares a waypoint from its edit screen; Bob reads the share line in chat.
            alice.send("command selvevel waypoint add 0 55 20 3 \"minecraft:overworld\" \"\" Home", "tick 2", "click 150 206",
                    "key key.selvevel.waypoints", "tick 2", "click 230 52", "tick 2", "click 150 230");
            bob.await("[CHAT] <Alice> xaero-waypoint:Home:H:0:55:20:3:false:0:Internal-overworld-waypoints");

            // S26: a game message holding a share line gets an add link; clicking it runs the add command.
            server.send("say xaero-waypoint:Camp:C:5:60:-5:2:false:0:Internal-overworld-waypoints");
            bob.await("xaero-waypoint:Camp:C:5:60:-5:2:false:0:Internal-overworld-waypoints [Add waypoint]");
            String edit = MapFiles.screen(bob, "link [Add waypoint]", "tick 2");
            assertTrue(edit.contains("New waypoint") && edit.contains(" Camp\n") && edit.contains(" 60\n") && edit.contains(" -5\n"), edit);

            // S28: the server tells Bob's client of his death, which leaves a death marker in Bob's waypoints.
            server.send("kill Bob");
            Path bobs = MapFiles.await("Bob's death marker", () -> {
                Path file = MapFiles.find(run.resolve("Bob"), "/waypoints.json");
                return MapFiles.read(file).contains("\"DEATH\"") ? file : null;
            });
            assertTrue(bobs.toString().contains("norlario-mp-"), bobs.toString());
        }
    }
}

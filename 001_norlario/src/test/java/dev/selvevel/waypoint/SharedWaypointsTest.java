/*
 * Starts a server and one joined client, has the server say a share line, and checks that the
 * client appends an [Add waypoint] link whose click opens a filled-in new-waypoint edit screen.
 */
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
    void aShareLineInAServerMessageGetsALinkThatAddsTheWaypoint(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("flat.txt"), MapFiles.FLAT);
        try (GameProcess server = GameProcess.server(run, world);
             GameProcess bob = GameProcess.join(run, world, server, "Bob")) {
            // A game message holding a share line gets an add link; clicking it runs the add command.
            server.send("say xaero-waypoint:Camp:C:5:60:-5:2:false:0:Internal-overworld-waypoints");
            bob.await("xaero-waypoint:Camp:C:5:60:-5:2:false:0:Internal-overworld-waypoints [Add waypoint]");
            String edit = MapFiles.screen(bob, "link [Add waypoint]", "tick 2");
            // Camp, 60 and -5 are the share line's name, y and z fields.
            assertTrue(edit.contains("New waypoint") && edit.contains(" Camp\n") && edit.contains(" 60\n") && edit.contains(" -5\n"), edit);
        }
    }
}

/*
 * Writes a Xaero's Minimap waypoints.txt for the single-player world before the game starts, then
 * checks that the waypoint list offers its two entries, that clicking the offer adds both to the
 * list and to the world's waypoints.json, and that reopening the list offers nothing more.
 */
package dev.selvevel.waypoint;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import dev.selvevel.MapFiles;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XaeroImportTest {
    @Test
    void xaerosWaypointsForThisWorldAreOfferedAndImportedOnce(@TempDir Path run) throws Exception {
        // Xaero's Minimap keeps a single-player world's waypoints under the save folder's name, one folder per dimension.
        Path xaero = Files.createDirectories(run.resolve("xaero/minimap/flat/dim%0"));
        // The line starting with # names the columns; each waypoint line gives name, initials, x,
        // y, z, colour and further fields in that order.
        Files.writeString(xaero.resolve("waypoints.txt"), """
                #waypoint:name:initials:x:y:z:color:disabled:type:set:rotate_on_tp:tp_yaw:visibility_type:destination
                waypoint:Mine:M:10:40:-5:4:false:0:gui.xaero_default:false:0:0:false
                waypoint:Old base:OB:-12:60:9:9:false:0:gui.xaero_default:false:0:0:false
                """);
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            // The list offers the import; clicking it adds both and says so.
            String offered = MapFiles.screen(game, "tick 20", "key key.selvevel.waypoints", "tick 2");
            // The count 2 matches the two waypoint lines; the header is not counted.
            assertTrue(offered.contains("Import 2 from Xaero"), offered);
            String imported = MapFiles.screen(game, "click 213 196", "tick 2");
            assertTrue(imported.contains(" Mine\n") && imported.contains(" Old base\n") && imported.contains("Imported 2 waypoints."),
                    imported);
            String file = Files.readString(MapFiles.find(run, "/waypoints.json"));
            // OB is checked because a name-derived label would be only O, so the initials column
            // itself was carried over.
            assertTrue(file.contains("\"name\": \"Mine\"") && file.contains("\"initials\": \"OB\""), file);
            // Opened again, nothing is left to import.
            String again = MapFiles.screen(game, "key 256", "key key.selvevel.waypoints", "tick 2");
            assertFalse(again.contains("from Xaero"), again);
        }
    }
}

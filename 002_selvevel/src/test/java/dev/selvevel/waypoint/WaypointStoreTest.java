/*
 * Checks that a waypoint added through one WaypointStore, opened on a key, reads back field by
 * field from a second store opened on the same key.
 */
package dev.selvevel.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_3264;
import net.minecraft.class_6861;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaypointStoreTest {

    @Test
    void savedWaypointLoadsInANewStoreOnTheSameFolder(@TempDir Path gameDir) {
        // The game object is built with the temporary folder before any store is opened.
        new class_310(gameDir.toFile(), new class_320("Tester", UUID.randomUUID()), new class_1041(0, 854, 480, 1),
                new class_6861(class_3264.field_14188, List.of()));
        Waypoint saved = new Waypoint("Mine", 12, -30, 400, "minecraft:the_nether", 0xFF88D840);
        WaypointStore.open("singleplayer-test").add(saved);

        List<Waypoint> loaded = WaypointStore.open("singleplayer-test").all();
        assertEquals(1, loaded.size());
        Waypoint w = loaded.get(0);
        // The initials "M" come from the name, and visible and MANUAL are the defaults. The id and
        // created time must match, so they are stored rather than made again on load.
        assertEquals(List.of(saved.id, "Mine", "M", 12, -30, 400, "minecraft:the_nether", 0xFF88D840, true, Waypoint.Kind.MANUAL, saved.created),
                List.of(w.id, w.name, w.initials, w.x, w.y, w.z, w.dimension, w.color, w.visible, w.kind, w.created));
    }
}

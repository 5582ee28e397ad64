/*
 * Checks that WaypointShare writes a waypoint as a single chat line and parses it back, even when
 * a sender prefix comes first. It also checks that long names are shortened to fit 256 characters,
 * and that formatting gives up when no letter of the name fits.
 */
package dev.selvevel.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WaypointShareTest {

    @Test
    void formatsXaeroLineAndParsesItBack() {
        Waypoint home = new Waypoint("Home_base-2", 100, 64, -200, "minecraft:overworld", 0xFFE04040);
        String line = WaypointShare.format(home).orElseThrow();
        // The underscore becomes '-', the hyphen becomes "^min^", the initials come from the first
        // letter, and colour 0xFFE04040 maps to index 12.
        assertEquals("xaero-waypoint:Home-base^min^2:H:100:64:-200:12:false:0:Internal-overworld-waypoints", line);

        Waypoint cave = new Waypoint("Deep", -7, -40, 30_000, "mymod:deep/caves", 0xFF3C78E0);
        cave.initials = "dc";
        // The "<Alex> " prefix is in front of the line, so parse must find the shared part inside
        // a chat message.
        WaypointShare.Shared shared = WaypointShare.parse("<Alex> " + WaypointShare.format(cave).orElseThrow()).orElseThrow();
        assertEquals(new WaypointShare.Shared("Deep", "DC", -7, -40, 30_000, shared.colorIndex(), "mymod:deep/caves"), shared);
        assertEquals(cave.color, WaypointShare.paletteColor(shared.colorIndex()));
    }

    @Test
    void shortensLongNamesAndGivesUpWhenEvenOneLetterDoesNotFit() {
        String line = WaypointShare.format(new Waypoint("x".repeat(300), 1, 2, 3, "minecraft:the_nether", 0xFFFFFFFF)).orElseThrow();
        // The 300-letter name is cut so that the whole line is exactly 256 characters.
        assertEquals(256, line.length());
        assertTrue(line.endsWith(":X:1:2:3:15:false:0:Internal-the-nether-waypoints"));

        Waypoint far = new Waypoint("Far", 1, 2, 3, "mymod:" + "a".repeat(240), 0xFFFFFFFF);
        // The 246-character dimension alone leaves no room for even one letter of the name, so the
        // result is empty.
        assertTrue(WaypointShare.format(far).isEmpty());
    }
}

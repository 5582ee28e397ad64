package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.norlario.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 130 waystones activated around the player (the Waystones stand-in), then the phone map: the server's pages, the
 * markers, a waystone activated while the map is open, and the waystone slider of the map settings.
 */
class WaystoneMapTest {

    @Test
    void activatedWaystonesReachThePhoneMapInPages(@TempDir Path run) throws Exception {
        List<String> lines = new ArrayList<>(List.of("tick 5"));
        for (int i = 0; i < 130; i++) lines.add("waystone " + (i % 13 * 3 - 18) + " 55 " + (i / 13 * 3 - 12) + " Stone " + (i + 1));
        lines.addAll(List.of("hold norlario:smart_rotom", "use", "tick 1", "release", "tick 200",
                // the Map tile; a second later a waystone is activated while the map is open
                "click 213 164", "tick 20", "screen", "textures", "waystone 0 55 -30 Lighthouse", "tick 10", "screen",
                // the gear, the waystone slider to the right, back to the map (the settings are saved)
                "click 323 195", "tick 1", "drag 175 159 250 159", "tick 1", "key 256", "tick 1"));
        Path world = Files.writeString(run.resolve("world.txt"), Files.readString(Path.of("..", "sample-world.txt")));
        String out;
        try (GameProcess game = GameProcess.start(run, "client", "--world", world.toString(), "--chunks", "2", "--packets", "true")) {
            game.send(lines.toArray(String[]::new));
            out = game.finish();
        }
        String[] screens = out.split("\\[screen\\] ");
        for (int i = 1; i < screens.length; i++) screens[i] = screens[i].substring(0, screens[i].indexOf("[hud]"));

        // The first reply is two pages of one snapshot, 128 and 2 waystones, only the second flagged last.
        Matcher page = Pattern.compile("\\[packet\\] WaystoneSyncPayload\\[snapshot=([0-9a-f-]+), last=(true|false), entries=(.*)\\]").matcher(out);
        assertTrue(page.find(), out);
        String snapshot = page.group(1);
        assertEquals("false", page.group(2));
        assertEquals(128, page.group(3).split("Entry\\[", -1).length - 1);
        assertTrue(page.find(), out);
        assertEquals(List.of(snapshot, "true", 2), List.of(page.group(1), page.group(2), page.group(3).split("Entry\\[", -1).length - 1));
        // The map shows the markers' icons and names, fewer than 130 where icons would overlap.
        String textures = out.substring(out.indexOf("[textures] com.norlario.client.RotomMapScreen"));
        int icons = textures.substring(0, textures.indexOf("[hud textures]")).split("waystones:textures/item/waystone.png", -1).length - 1;
        assertTrue(icons > 10 && icons < 130, textures);
        assertTrue(screens[1].contains(" Stone 1\n"), screens[1]);
        assertFalse(screens[1].contains("Lighthouse"), screens[1]);
        // The activation makes the client ask again at once, not at its next two-second poll.
        assertTrue(screens[2].contains(" Lighthouse\n"), screens[2]);
        // The waystone slider is saved when the settings close.
        float saved = JsonParser.parseString(Files.readString(run.resolve("config/norlario-map.json")))
                .getAsJsonObject().get("waystoneIconScale").getAsFloat();
        assertEquals(1.96, saved, 0.01);
    }
}

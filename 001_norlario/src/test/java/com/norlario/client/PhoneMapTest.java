package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.norlario.GameProcess;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One player flow on the sample world: a waypoint "W" 48 blocks north, a bulbasaur and a vulpix just south, then the phone
 * booted, the menu, the map (drag, Space, wheel, C), its settings and a reconnect.
 */
class PhoneMapTest {
    /** The boot screen's four stages (1,800 ms each, on real time, not on ticks), then the menu. */
    private static final String[] BOOT = {"Starting up", "Connecting", "Loading apps", "Ready!", "MenuScreen"};

    @TempDir
    static Path run;
    static String out;
    static List<String> screens = new ArrayList<>(), textures = new ArrayList<>();

    /**
     * Plays as host.Launcher does, then prints how many tiles the map's tile cache handed back instead of baking again:
     * that skipped bake leaves no other trace, the drawing being inert.
     */
    public static void main(String[] args) throws Exception {
        ClassLoader mods = Launcher.start(true, Path.of("").toAbsolutePath());
        Thread.currentThread().setContextClassLoader(mods);
        Class<?> session = mods.loadClass("dev.selvevel.MapSession");
        Set<Object> levels = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
        Thread watcher = new Thread(() -> {
            try {
                for (;; Thread.sleep(20)) {
                    Object current = session.getMethod("get").invoke(null);
                    if (current != null) levels.add(session.getMethod("map").invoke(current));
                }
            } catch (ReflectiveOperationException | InterruptedException stopped) {
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        mods.loadClass(Launcher.GAME).getMethod("main", String[].class).invoke(null, (Object) args);
        long reused = 0;
        for (Object level : List.copyOf(levels)) {
            Object cache = level.getClass().getMethod("norlario$tileCache").invoke(level);
            reused += (long) cache.getClass().getMethod("hits").invoke(cache);
        }
        System.out.println("[tile cache] reused " + reused);
    }

    @BeforeAll
    static void play() throws Exception {
        Path world = Files.writeString(run.resolve("world.txt"), Files.readString(Path.of("..", "sample-world.txt")));
        try (GameProcess game = GameProcess.start(run, PhoneMapTest.class, "client", "--world", world.toString(), "--chunks", "2")) {
            game.send("tick 5", "pos 0 55 -20", "key key.selvevel.new_waypoint", "tick 2", "click 160 205",
                    "pos 0 55 28 180 0", "tick 2", "pokemon bulbasaur", "pokemon vulpix", "hold norlario:smart_rotom",
                    "use", "tick 1", "release");
            // 0-4: each boot stage, then the menu, waited for on the screen
            for (String shown : BOOT) game.until(shown, "tick 1");
            game.send(
                    // 5: closed; 6: opened again; 7: the map
                    "key 256", "tick 1", "screen", "use", "tick 1", "release", "tick 3", "screen",
                    "click 213 164", "tick 10", "screen", "textures",
                    // 8: dragged; 9: Space; 10: wheel out; 11: cave layer, wheel far out; 12: surface, wheel far out
                    "drag 213 120 243 130", "tick 1", "screen", "key 32", "tick 1", "screen", "scroll 213 120 -3", "tick 1", "screen",
                    "key 67", "scroll 213 120 -30", "tick 1", "screen", "key 67", "scroll 213 120 -30", "tick 1", "screen",
                    // 13: settings; 14: slider moved; 15: back on the map; 16: menu; 17: closed; 18: Selvevel's map key
                    "click 323 195", "tick 1", "screen", "drag 175 129 250 129", "tick 1", "screen",
                    "key 256", "tick 1", "screen", "textures", "key 256", "tick 1", "screen", "key 256", "tick 1", "screen",
                    "key key.selvevel.open_map", "tick 2", "screen",
                    // reconnect with the phone open, then open it again
                    "use", "tick 1", "release", "tick 3", "rejoin", "tick 10", "hold norlario:smart_rotom",
                    "use", "tick 1", "release", "tick 3");
            out = game.finish();
        }
        List<String> all = new ArrayList<>();
        Matcher screen = Pattern.compile("(?m)^\\[screen\\] .*\\n(?:  .*\\n)*\\[hud\\]\\n(?:  .*\\n)*").matcher(out);
        while (screen.find()) all.add(screen.group());
        // 0-4: the first dump that showed each, the menu's ending the waits; 5-18: the dumps after it.
        for (String shown : BOOT) screens.add(all.stream().filter(dump -> dump.substring(0, dump.indexOf("[hud]")).contains(shown)).findFirst().orElseThrow());
        screens.addAll(all.subList(all.indexOf(screens.get(4)) + 1, all.size()));
        Matcher texture = Pattern.compile("(?m)^\\[textures\\] .*\\n(?:  .*\\n)*").matcher(out);
        while (texture.find()) textures.add(texture.group());
    }

    /** The screen part of a dump (without the HUD). */
    private static String shown(int dump) {
        return screens.get(dump).substring(0, screens.get(dump).indexOf("[hud]"));
    }

    /** Where the screen drew the pin glyph "W". */
    private static int[] pin(int dump) {
        Matcher at = Pattern.compile("(?m)^  (-?\\d+),(-?\\d+) W$").matcher(shown(dump));
        assertTrue(at.find(), screens.get(dump));
        return new int[] {Integer.parseInt(at.group(1)), Integer.parseInt(at.group(2))};
    }

    @Test
    void reconnectingResetsThePhone() {
        String after = out.substring(out.indexOf("[game] Left the world"));
        assertTrue(after.contains("Playing sound norlario:phone_open"), out);
    }

    @Test
    void bootScreenPlaysItsStagesThenOpensTheMenu() {
        String[] stages = {"Starting up", "Connecting", "Loading apps", "Ready!"};
        for (int i = 0; i < 4; i++) {
            assertTrue(screens.get(i).startsWith("[screen] com.norlario.client.BootScreen"), screens.get(i));
            assertTrue(shown(i).contains(stages[i]), screens.get(i));
        }
        assertTrue(screens.get(4).startsWith("[screen] com.norlario.client.MenuScreen"), screens.get(4));
    }

    @Test
    void escapeStepsBackFromSettingsToMapToMenuAndClosesThePhone() {
        assertTrue(screens.get(15).startsWith("[screen] com.norlario.client.RotomMapScreen"), screens.get(15));
        assertTrue(screens.get(16).startsWith("[screen] com.norlario.client.MenuScreen"), screens.get(16));
        assertTrue(screens.get(17).startsWith("[screen] none"), screens.get(17));
        // Both escapes from the menu (after the boot and after the map) play the closing sound.
        assertEquals(2, out.split("Playing sound norlario:phone_close", -1).length - 1, out);
    }

    @Test
    void phoneMapShowsHeaderPositionHelpAndWaypointPin() {
        String map = shown(7);
        assertTrue(map.contains(" Map\n") && map.contains(" 0, 55, 28\n") && map.contains(" Drag: move · Scroll: zoom"), map);
        assertFalse(map.contains("Loading map"), map);
        // The waypoint lies north of the player: above the player's mark in the middle of the map (y 124).
        assertTrue(pin(7)[1] < 110, map);
    }

    @Test
    void dragSpaceWheelAndCaveLayerChangeTheView() {
        int[] start = pin(7), dragged = pin(8), centred = pin(9), wheeled = pin(10), cave = pin(11), surface = pin(12);
        assertEquals(start[0] + 30, dragged[0]);
        assertEquals(start[1] + 10, dragged[1]);
        assertEquals(start[1], centred[1]);
        // Zooming out brings the pin towards the player; the cave layer stops zooming out at 0.5, the surface goes on.
        assertTrue(wheeled[1] > start[1], screens.get(10));
        assertTrue(surface[1] - cave[1] >= 4, cave[1] + " " + surface[1]);
    }

    @Test
    void iconScaleSliderIsSavedAndEnlargesTheRadarSprites() throws Exception {
        assertTrue(shown(14).contains(" 1.96×"), screens.get(14));
        float saved = JsonParser.parseString(Files.readString(run.resolve("config/norlario-map.json")))
                .getAsJsonObject().get("pokemonIconScale").getAsFloat();
        assertEquals(1.96, saved, 0.01);
        assertTrue(textures.get(0).contains(" 12x10 norlario:textures/pokemon/0001.png"), textures.get(0));
        assertTrue(textures.get(1).contains(" 24x20 norlario:textures/pokemon/0001.png"), textures.get(1));
    }

    @Test
    void radarDrawsTheSpawnedPokemonOnTheMapSouthOfThePlayer() {
        Matcher sprite = Pattern.compile("(?m)^  (\\d+),(\\d+) (\\d+)x(\\d+) norlario:textures/pokemon/").matcher(textures.get(0));
        assertTrue(sprite.find(), textures.get(0));
        // Centred on the map's middle (213, 124) or just below it: three blocks south.
        int x = Integer.parseInt(sprite.group(1)) + Integer.parseInt(sprite.group(3)) / 2;
        int y = Integer.parseInt(sprite.group(2)) + Integer.parseInt(sprite.group(4)) / 2;
        assertEquals(213, x, 2);
        assertTrue(y >= 124 && y < 135, textures.get(0));
    }

    @Test
    void spriteTableGivesBulbasaurItsSpriteAndVulpixNone() {
        // The vulpix, without a sprite in the table, is drawn as a portrait instead.
        assertEquals(1, textures.get(0).split("norlario:textures/pokemon/", -1).length - 1, textures.get(0));
        assertTrue(textures.get(0).contains("norlario:textures/pokemon/0001.png"), textures.get(0));
    }

    @Test
    void mapAndWaypointsAreStoredUnderTheServersWorldIdentity() throws Exception {
        List<Path> worlds;
        try (Stream<Path> folders = Files.list(run.resolve("selvevel"))) {
            worlds = folders.filter(Files::isDirectory).toList();
        }
        assertEquals(1, worlds.size(), worlds.toString());
        assertTrue(worlds.get(0).getFileName().toString().matches("norlario-sp-world_[0-9a-f-]{36}-.*"), worlds.toString());
        assertTrue(Files.readString(worlds.get(0).resolve("waypoints.json")).contains("\"Waypoint 1\""));
        try (Stream<Path> files = Files.walk(worlds.get(0))) {
            assertTrue(files.anyMatch(file -> file.toString().endsWith(".png")));
        }
    }

    @Test
    void mapOpenedAfterBackgroundBakesReusesTheCachedTiles() {
        Matcher reused = Pattern.compile("\\[tile cache] reused (\\d+)").matcher(out);
        assertTrue(reused.find(), out);
        assertTrue(Integer.parseInt(reused.group(1)) > 0, reused.group());
    }

    @Test
    void selvevelsMinimapAndMapKeyStayOff() {
        // The map key opens nothing, and the minimap would draw its compass
        // letters, the coordinates and the biome on the HUD.
        assertTrue(screens.get(18).startsWith("[screen] none"), screens.get(18));
        for (String dump : screens) {
            String hud = dump.substring(dump.indexOf("[hud]"));
            assertFalse(hud.matches("(?s).*\\n  \\d+,\\d+ [NES]\\n.*") || hud.contains("0, 55, 28") || hud.contains("Plains"), dump);
        }
    }

    @Test
    void waypointInViewShowsItsNameAndDistanceOnSeparateLines() {
        String hud = screens.get(7).substring(screens.get(7).indexOf("[hud]"));
        assertTrue(hud.contains(" Waypoint 1\n") && hud.contains(" 48 m\n"), hud);
    }
}

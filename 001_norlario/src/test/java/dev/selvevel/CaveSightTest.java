package dev.selvevel;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import dev.selvevel.bake.TileKey;
import dev.selvevel.render.MapTile;

import host.Launcher;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaveSightTest {
    /** Grass over stone with a closed chamber at y 28..33. */
    private static final String WORLD = """
            fill -16 0 -16 15 53 15 minecraft:stone
            fill -16 54 -16 15 54 15 minecraft:grass_block
            fill -6 28 -6 6 33 6 minecraft:air
            spawn 0 55 0
            """;

    /**
     * Plays as host.Launcher does, printing {@code [floor] <ABGR>} each time the cave tile's pixel of the chamber floor
     * at 3 27 3 changes, as read back from GL: the map's drawing is inert, its textures are not.
     */
    public static void main(String[] args) throws Exception {
        ClassLoader mods = Launcher.start(true, Path.of("").toAbsolutePath());
        Thread.currentThread().setContextClassLoader(mods);
        Thread probe = new Thread((Runnable) mods.loadClass(FloorProbe.class.getName()).getConstructor().newInstance());
        probe.setDaemon(true);
        probe.start();
        mods.loadClass(Launcher.GAME).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Loaded by the mods' class loader, so it sees the game's map session. */
    public static final class FloorProbe implements Runnable {
        @Override
        public void run() {
            try {
                for (int shown = 0; ; Thread.sleep(100)) {
                    if (class_310.method_1551() == null) continue;
                    CompletableFuture<Integer> pixel = new CompletableFuture<>();
                    class_310.method_1551().execute(() -> pixel.complete(floor()));
                    int read = pixel.get();
                    if (read != shown) System.out.println("[floor] " + Integer.toHexString(shown = read));
                }
            } catch (Exception stopped) {
            }
        }

        /** On the client thread: the pixel of the top face of 3 27 3 in the cave layer 32's tile, or 0 while there is none. */
        private static int floor() {
            MapSession session = MapSession.get();
            double u = 3.5, v = Projection.v(28, 3.5);
            int tu = (int) Math.floor(u / 128), tv = (int) Math.floor(v / 128);
            MapTile tile = session == null ? null : session.map().peek(new TileKey(32, tu, tv));
            if (tile == null || tile.texture() == null) return 0;
            try {
                Field id = tile.texture().getClass().getDeclaredField("id");
                id.setAccessible(true);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, id.getInt(tile.texture()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            int[] pixels = new int[512 * 512];
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            return pixels[(int) ((v - tv * 128) * 4) * 512 + (int) ((u - tu * 128) * 4)];
        }
    }

    @Test
    void whatThePlayerSawUndergroundIsSavedWhenTheGameCloses(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "cave", WORLD)) {
            MapFiles.screen(game, "tick 20", "pos 0.5 28 0.5", "tick 60");
            // The cave sight marks what the player sees down there; it is saved every 600 ticks, not yet here.
            assertNull(MapFiles.find(run, "/seen.bin"));
            game.finish();
        }
        // Closing the client closes the map session, which saves the seen blocks.
        Path seen = MapFiles.find(run, "/seen.bin");
        assertTrue(seen != null && Files.size(seen) > 0, String.valueOf(seen));
    }

    @Test
    void aRoofSetOverThePlayerTurnsTheMapToTheCaveLayer(@TempDir Path run) throws Exception {
        try (GameProcess game = MapFiles.play(run, "flat", MapFiles.FLAT)) {
            assertTrue(MapFiles.screen(game, "tick 20", "open dev.selvevel.MapScreen", "tick 3").contains(" Surface "));
            // The block change reaches the client's light, whose sky light at the eye puts the player underground.
            String roofed = MapFiles.screen(game, "key 256", "setblock 0 58 0 minecraft:stone", "tick 10", "open dev.selvevel.MapScreen", "tick 3");
            assertTrue(roofed.contains(" Cave slice at y="), roofed);
        }
    }

    @Test
    void skyLightLetDownAShaftRepaintsTheCaveFloorBelowIt(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("shaft.txt"), WORLD + "fill 3 34 3 3 53 3 minecraft:air\n");
        try (GameProcess game = GameProcess.start(run, CaveSightTest.class, "client", "--world", world.toString(), "--chunks", "1")) {
            String dark = MapFiles.screen(game, "tick 20", "pos -2.5 28 -2.5", "tick 10", "open dev.selvevel.MapScreen", "tick 100");
            assertTrue(dark.contains(" Cave slice at y=32"), dark);
            int before = floor(game.await("[floor] "));
            // Opening the grass over the shaft lets sky light down to the floor 26 blocks below it, too far for the
            // block change's own re-bake: only the light hooks' re-snapshot repaints the floor.
            game.send("setblock 3 54 3 minecraft:air");
            MapFiles.await("a lighter floor", () -> brightness(floor(game.output())) > brightness(before) ? true : null);
        }
    }

    /** The newest pixel the probe printed. */
    private static int floor(String output) {
        return Integer.parseUnsignedInt(output.substring(output.lastIndexOf("[floor] ") + 8).lines().findFirst().orElseThrow(), 16);
    }

    private static int brightness(int abgr) {
        return (abgr & 0xff) + (abgr >> 8 & 0xff) + (abgr >> 16 & 0xff);
    }
}

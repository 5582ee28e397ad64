package dev.selvevel;

import com.norlario.GameProcess;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** What a player sees of selvevel: the screen and HUD dumps of a game, and the files under its run folder's {@code selvevel/}. */
public final class MapFiles {
    /** 32 x 32 blocks of grass over stone; the player starts on it at 0 55 0. */
    public static final String FLAT = """
            fill -16 0 -16 15 53 15 minecraft:stone
            fill -16 54 -16 15 54 15 minecraft:grass_block
            spawn 0 55 0
            """;

    private MapFiles() {
    }

    /** Single player on a world of this text (saved as {@code <name>.txt}) with the chunks one around the player loaded. */
    public static GameProcess play(Path run, String name, String world) throws IOException {
        Path file = Files.writeString(run.resolve(name + ".txt"), world);
        return GameProcess.start(run, "client", "--world", file.toString(), "--chunks", "1");
    }

    /** The first file or folder under {@code selvevel/} whose path ends with {@code tail} (e.g. "/waypoints.json"), or null. */
    public static Path find(Path run, String tail) {
        if (!Files.isDirectory(run.resolve("selvevel"))) return null;
        try (Stream<Path> files = Files.walk(run.resolve("selvevel"))) {
            return files.filter(file -> file.toString().replace('\\', '/').endsWith(tail)).findFirst().orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of a file, or "" while it cannot be read (not written yet). */
    public static String read(Path file) {
        try {
            return file == null ? "" : Files.readString(file);
        } catch (IOException e) {
            return "";
        }
    }

    /** Waits (at most 60 s) until {@code value} gives something other than null, and returns it. */
    public static <T> T await(String what, Supplier<T> value) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; Thread.sleep(200)) {
            T found = value.get();
            if (found != null) return found;
        }
        throw new AssertionError("Waited in vain for " + what);
    }

    /**
     * The ARGB colour a saved surface tile shows at the middle of a block's top face (the block at x, y, z), with the
     * map's default pitch of 50 degrees: u = x and v = z sin 50 - y cos 50, 4 pixels per block, 128 blocks per tile.
     */
    public static int topColour(Path surface, int x, int y, int z) {
        double u = x + 0.5, v = (z + 0.5) * Math.sin(Math.toRadians(50)) - (y + 1) * Math.cos(Math.toRadians(50));
        int tu = Math.floorDiv((int) Math.floor(u), 128), tv = (int) Math.floor(v / 128);
        Path file = surface.resolve("0").resolve(tu + "_" + tv + ".png");
        try {
            return ImageIO.read(file.toFile()).getRGB((int) ((u - tu * 128) * 4), (int) ((v - tv * 128) * 4));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sends the lines, then {@code screen}, and returns that dump: the open screen's class and text, then "[hud]" and the HUD's. */
    public static String screen(GameProcess game, String... lines) throws InterruptedException {
        int before = game.output().split("\\[screen] ", -1).length;
        // A second dump follows, so the first is whole once the second begins.
        game.send(lines).send("screen", "screen");
        await("a screen dump", () -> game.output().split("\\[screen] ", -1).length > before + 1 ? true : null);
        String[] dumps = game.output().split("\\[screen] ", -1);
        return dumps[before];
    }
}

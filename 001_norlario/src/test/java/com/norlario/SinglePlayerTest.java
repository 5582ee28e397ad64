package com.norlario;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SinglePlayerTest {

    @Test
    void startsBothModsAndTheirMixinsShapeTheSavedMap(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("flat.txt"), "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n");
        ClassLoader mods = Launcher.start(true, run);
        mods.loadClass("host.game.Game").getMethod("run", String[].class, BufferedReader.class, PrintStream.class)
                .invoke(null, new String[] {"client", "--world", world.toString(), "--chunks", "1"},
                        new BufferedReader(new StringReader("tick 80\nquit\n")), System.out);
        // On quit the map tiles are saved. Their chunk snapshots read the biome seed through selvevel's
        // BiomeManagerAccessor, and their folder is the world key norlario's WorldIdentityMixin gives.
        try (Stream<Path> files = Files.walk(run.resolve("selvevel"))) {
            assertTrue(files.anyMatch(file -> file.toString().contains("norlario-sp-flat") && file.toString().endsWith(".png")));
        }
    }
}

package com.norlario;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanDetailsTest {

    @Test
    void scanningAWildPokemonWithThePhoneGetsItsLevelSizeAndSixIvs(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("world.txt"), "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n");
        String out;
        try (GameProcess game = GameProcess.start(run, "client", "--world", world.toString(), "--chunks", "1", "--packets", "true")) {
            // Not booted: the scanner needs no boot. SCAN_START (N8) makes the server player use the phone, which
            // ScanData (N9) requires before it answers.
            game.send("pokemon bulbasaur 7", "tick 2", "pos 0.5 64 0.5 0 20", "hold norlario:smart_rotom", "key key.norlario.scan down");
            game.await("[packet] ScanDetailsPayload");
            out = game.send("key key.norlario.scan up").finish();
        }
        assertTrue(Pattern.compile("\\[packet] ScanDetailsPayload\\[entityUuid=[0-9a-f-]+, level=7, size=[A-Z]+, wild=true, "
                + "hp=\\d+, attack=\\d+, defense=\\d+, specialAttack=\\d+, specialDefense=\\d+, speed=\\d+]").matcher(out).find(), out);
    }
}

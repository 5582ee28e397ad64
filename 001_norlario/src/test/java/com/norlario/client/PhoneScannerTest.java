package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhoneScannerTest {

    @Test
    void holdingTheScanKeyShowsTheServersIvsForWildPokemonOnly(@TempDir Path run) throws Exception {
        Path world = Files.writeString(run.resolve("world.txt"), "fill -16 0 -16 15 54 15 minecraft:stone\nspawn 0 55 0\n");
        String out;
        // Not booted: the scanner needs no boot (SCAN_START makes the server player use the phone, which the scan request requires).
        try (GameProcess game = GameProcess.start(run, "client", "--world", world.toString(), "--chunks", "2", "--packets", "true")) {
            out = game.send("tick 5", "pokemon bulbasaur 12", "pos 0 55 0 0 20", "hold norlario:smart_rotom", "tick 2",
                    "key key.norlario.scan down", "tick 40", "screen", "key key.norlario.scan up", "tick 5", "screen",
                    // an eevee of the player's own, in front of the bulbasaur
                    "pos 0 55 10 0 20", "tick 2", "pokemon eevee 9 Player", "tick 2",
                    "key key.norlario.scan down", "tick 40", "screen", "key key.norlario.scan up").finish();
        }
        List<String> huds = new ArrayList<>();
        Matcher dump = Pattern.compile("(?m)^\\[hud\\]\\n(?:  .*\\n)*").matcher(out);
        while (dump.find()) huds.add(dump.group());

        Matcher spawned = Pattern.compile("Spawned a wild bulbasaur \\(entity \\d+, IVs (\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+), size (\\w+),")
                .matcher(out);
        assertTrue(spawned.find(), out);
        // The server's details of the bulbasaur: its level, size, wild and its six IVs.
        assertTrue(Pattern.compile("\\[packet] ScanDetailsPayload\\[entityUuid=[0-9a-f-]+, level=12, size=" + spawned.group(7)
                + ", wild=true, hp=" + spawned.group(1) + ", attack=" + spawned.group(2) + ", defense=" + spawned.group(3) + ", specialAttack=" + spawned.group(4)
                + ", specialDefense=" + spawned.group(5) + ", speed=" + spawned.group(6) + "]").matcher(out).find(), out);
        // Cobblemon's frame names the species and its size, as the server drew it.
        String size = spawned.group(7).charAt(0) + spawned.group(7).substring(1).toLowerCase();
        assertTrue(huds.get(0).contains(" Bulbasaur\n") && huds.get(0).contains(" " + size + "\n"), huds.get(0));
        String[] stats = {"HP", "Attack", "Defense", "Sp. Atk", "Sp. Def", "Speed"};
        for (int i = 0; i < 6; i++) {
            // Label and value share a row of the IV frame.
            Matcher row = Pattern.compile("(?m)^  \\d+,(\\d+) " + Pattern.quote(stats[i]) + "$").matcher(huds.get(0));
            assertTrue(row.find(), huds.get(0));
            assertTrue(huds.get(0).matches("(?s).*\\n  \\d+," + row.group(1) + " " + spawned.group(i + 1) + "\\n.*"),
                    stats[i] + " should be " + spawned.group(i + 1) + ":\n" + huds.get(0));
        }
        assertFalse(huds.get(1).contains("IVs:"), huds.get(1));
        assertTrue(huds.get(2).contains(" Only wild Pokémon can be scanned.\n"), huds.get(2));
        assertFalse(huds.get(2).contains(" HP\n"), huds.get(2));
    }
}

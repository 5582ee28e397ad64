package com.norlario.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlario.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The emoji button of the post editor, with the Emojiful stand-in's catalogue. */
class EmojiPickerTest {

    @Test
    void aPickedEmojiJoinsTheDraftAndTheRecentList(@TempDir Path run) throws Exception {
        String out = GameProcess.play(run, "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n",
                "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 190",
                // the Social tile, New post, the text, the emoji button
                "click 140 100", "tick 10", "click 289 96", "tick 3", "click 211 105", "type Hi", "tick 2", "click 168 122", "tick 5",
                "screen", "textures",
                // the first emoji of the first category
                "click 164 165", "tick 5", "screen");
        String[] screens = out.split("\\[screen\\] ");
        // The picker lists the catalogue's categories and draws their emojis.
        assertTrue(screens[1].contains(" Smileys\n"), screens[1]);
        assertTrue(out.contains(" emojiful:textures/emoji/smile.png\n"), out);
        // The pick ends in the draft and, as recent, in this account's preferences.
        assertTrue(screens[2].contains(" Hi:smile:\n"), screens[2]);
        try (Stream<Path> files = Files.walk(run.resolve("norlario/accounts"))) {
            Path recent = files.filter(file -> file.endsWith("preferences/emojis.json")).findFirst().orElseThrow();
            assertTrue(Files.readString(recent).contains("\":smile:\""), recent.toString());
        }
    }
}

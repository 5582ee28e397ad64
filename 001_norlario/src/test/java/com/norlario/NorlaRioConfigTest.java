/*
 * Checks that NorlaRioConfig.load clamps out-of-range cooldowns, writes the clamped values back to
 * the properties file, and returns to the defaults when the file cannot be parsed. Launcher's run
 * folder is pointed at a temporary folder so the config folder resolves beneath it.
 */
package com.norlario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Launcher;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NorlaRioConfigTest {

    @Test
    void clampsRewritesAndFallsBackOnABrokenFile(@TempDir Path run) throws IOException {
        Path before = Launcher.runDir();
        Launcher.runDir(run);
        try {
            // The config folder lies under the run folder, which is why the saved file is read
            // back below from run/config.
            Path file = FabricLoader.getInstance().getConfigDir().resolve("norlario.properties");
            // 99999999999 does not fit in an int yet clamps to 7200, and -5 clamps to 0; the
            // spaces around '=' are legal in properties syntax.
            Files.writeString(file, "healingCooldownSeconds=99999999999\npcCooldownSeconds = -5\n");
            NorlaRioConfig.load();
            assertEquals(7200, NorlaRioConfig.cooldownSeconds(true));
            assertEquals(0, NorlaRioConfig.cooldownSeconds(false));
            Properties saved = new Properties();
            try (Reader reader = Files.newBufferedReader(run.resolve("config/norlario.properties"))) {
                saved.load(reader);
            }
            assertEquals("7200", saved.getProperty("healingCooldownSeconds"));
            assertEquals("0", saved.getProperty("pcCooldownSeconds"));

            // A malformed \\u escape makes Properties.load fail: both values go back to 30 and 8.
            Files.writeString(file, "healingCooldownSeconds=\\u12\npcCooldownSeconds=60\n");
            NorlaRioConfig.load();
            assertEquals(30, NorlaRioConfig.cooldownSeconds(true));
            assertEquals(8, NorlaRioConfig.cooldownSeconds(false));
        } finally {
            // Restored in finally so later tests in this JVM keep the old run folder even when an
            // assertion fails.
            Launcher.runDir(before);
        }
    }
}

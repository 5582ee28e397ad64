/*
 * Holds the heal and PC cooldown lengths in seconds and refreshes them from norlario.properties in
 * the Fabric config directory, which NorlaRio does at each server start. load reads the file if it
 * exists, clamps each value, and rewrites the file with only the two resulting keys; TrainerData
 * reads the values through cooldownSeconds when a cooldown starts.
 */
package com.norlario;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/** Server-owned healing and PC cooldowns. The values are read when the server starts. */
public final class NorlaRioConfig {
    /**
     * volatile makes a reload's new values visible to threads that later call cooldownSeconds.
     */
    private static volatile int healingSeconds = 30;
    private static volatile int pcSeconds = 8;

    private NorlaRioConfig() {
    }

    public static int cooldownSeconds(boolean healing) {
        return healing ? healingSeconds : pcSeconds;
    }

    static void load() {
        load(FabricLoader.getInstance().getConfigDir().resolve("norlario.properties"));
    }

    static void load(Path file) {
        Properties values = new Properties();
        try {
            if (Files.isRegularFile(file)) {
                try (var reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    values.load(reader);
                }
            }
            // A missing file or key keeps the default, because getProperty then returns null.
            healingSeconds = seconds(values.getProperty("healingCooldownSeconds"), 30);
            pcSeconds = seconds(values.getProperty("pcCooldownSeconds"), 8);
            // Write the validated, editable settings back.
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file,
                    "# Curación: segundos (0-7200).\n"
                    + "healingCooldownSeconds=" + healingSeconds + "\n"
                    + "# PC: segundos (0-7200).\n"
                    + "pcCooldownSeconds=" + pcSeconds + "\n",
                    StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException exception) {
            // A bad escape in the file or a failed write resets both values, even one that was
            // parsed just before.
            healingSeconds = 30;
            pcSeconds = 8;
            LoggerFactory.getLogger("NorlaRio").warn(
                    "Cannot read or save cooldown configuration: {}", exception.getMessage());
        }
    }

    private static int seconds(String raw, int fallback) {
        if (raw == null) return fallback;
        try {
            // Parsing as long lets huge numbers clamp instead of failing: 99999999999 gives 7200,
            // -5 gives 0 and 12abc gives the fallback.
            return (int) Math.clamp(Long.parseLong(raw.trim()), 0L, 7_200L);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}

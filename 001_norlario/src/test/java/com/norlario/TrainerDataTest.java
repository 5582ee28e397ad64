/*
 * Checks that TrainerData keeps the boot flag and both cooldowns across a save and a restart. It
 * saves through one hand-built server, reads the data again through a second server on the same
 * folder, and uses a fixed clock so the remaining seconds are exact.
 */
package com.norlario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_5455;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrainerDataTest {

    /** A server whose overworld keeps its saved data under save/data, as a fresh start on the same save would. */
    private static MinecraftServer server(Path save) {
        // An empty anonymous subclass, so a server can be built without running one.
        MinecraftServer server = new MinecraftServer(Thread.currentThread(), save) {};
        server.worlds.put(class_1937.field_25179, new class_3218(server, class_1937.field_25179,
                new class_2874(true, false, -64, 384, 384), new class_5455(Map.of()), 0L, save.resolve("data")));
        return server;
    }

    @Test
    void bootAndCooldownsSurviveASaveAndRestart(@TempDir Path save) throws IOException {
        // The config lives in the save folder and is loaded through the Path overload, which sets
        // 45 s for healing and 12 s for the PC.
        Path config = Files.writeString(save.resolve("norlario.properties"), "healingCooldownSeconds=45\npcCooldownSeconds=12\n");
        NorlaRioConfig.load(config);
        UUID ash = UUID.randomUUID(), misty = UUID.randomUUID();
        // A fixed instant, so each remaining() below is computed against a known start.
        long now = 1_700_000_000_000L;

        MinecraftServer first = server(save);
        TrainerData data = TrainerData.get(first);
        data.initialize(ash);
        data.startCooldown(ash, true, now);
        // Misty gets only a PC cooldown and is never initialized, so the second server must keep
        // one trainer's entries apart from the other's.
        data.startCooldown(misty, false, now);
        // The second server below reads only what this chain left under save/data.
        first.method_30002().method_17983().method_125();

        TrainerData loaded = TrainerData.get(server(save));
        assertTrue(loaded.isInitialized(ash));
        assertFalse(loaded.isInitialized(misty));
        // Queried at the same instant the cooldown began, so the full 45 s remain.
        assertEquals(45, loaded.remaining(ash, true, now));
        // Ash never started a PC cooldown, so none remains.
        assertEquals(0, loaded.remaining(ash, false, now));
        assertEquals(12, loaded.remaining(misty, false, now));
        // 800 ms left still counts as one second.
        assertEquals(1, loaded.remaining(misty, false, now + 11_200));
    }
}

/*
 * Keeps trainer state as saved data that get fetches or creates under one fixed name. NorlaRio
 * asks it whether a player has finished the boot and how many seconds of a heal or PC cooldown
 * remain, and starts cooldowns with lengths from NorlaRioConfig. Mutating methods call method_80
 * after a change, and read and method_75 convert the set and both maps to and from class_2487
 * values keyed by UUID strings.
 */
package com.norlario;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Per-server saved state under the name norlario_trainers. It holds the players who finished the
 * boot, plus heal and PC cooldown end times in epoch milliseconds.
 */
public final class TrainerData extends class_18 {

    private final Set<UUID> initialized = new HashSet<>();
    private final Map<UUID, Long> healUntil = new HashMap<>();
    private final Map<UUID, Long> pcUntil = new HashMap<>();

    private static final class_18.class_8645<TrainerData> TYPE =
            new class_18.class_8645<>(TrainerData::new, TrainerData::read, null);

    public static TrainerData get(MinecraftServer server) {
        return server.method_30002().method_17983()
                .method_17924(TYPE, "norlario_trainers");
    }

    private static TrainerData read(class_2487 nbt, class_7225.class_7874 registries) {
        TrainerData data = new TrainerData();
        class_2499 list = nbt.method_10554("initialized", 8);
        for (int index = 0; index < list.size(); index++) {
            try {
                // An entry that is not a valid UUID string is skipped instead of failing the whole
                // load.
                data.initialized.add(UUID.fromString(list.method_10608(index)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        for (String name : nbt.method_10562("healUntil").method_10541()) {
            try {
                data.healUntil.put(UUID.fromString(name), nbt.method_10562("healUntil").method_10537(name));
            } catch (IllegalArgumentException ignored) {
            }
        }
        for (String name : nbt.method_10562("pcUntil").method_10541()) {
            try {
                data.pcUntil.put(UUID.fromString(name), nbt.method_10562("pcUntil").method_10537(name));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    public int remaining(UUID player, boolean healing, long now) {
        // Rounds up to whole seconds: 1,500 ms left gives 2, exactly 1,000 gives 1, and a past or
        // missing end time gives 0.
        return (int) Math.max(0, Math.ceil(
                ((healing ? healUntil : pcUntil).getOrDefault(player, 0L) - now) / 1_000.0));
    }

    public void startCooldown(UUID player, boolean healing, long now) {
        (healing ? healUntil : pcUntil).put(player,
                now + NorlaRioConfig.cooldownSeconds(healing) * 1_000L);
        method_80();
    }

    public boolean isInitialized(UUID player) {
        return initialized.contains(player);
    }

    public void initialize(UUID player) {
        // method_80 runs only when the UUID is new, so repeated calls change nothing.
        if (initialized.add(player)) {
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        // Sorting keeps the saved list in the same order from one save to the next.
        initialized.stream().sorted().forEach(uuid -> list.add(class_2519.method_23256(uuid.toString())));
        nbt.method_10566("initialized", list);
        class_2487 heal = new class_2487(), pc = new class_2487();
        healUntil.forEach((uuid, until) -> heal.method_10544(uuid.toString(), until));
        pcUntil.forEach((uuid, until) -> pc.method_10544(uuid.toString(), until));
        nbt.method_10566("healUntil", heal);
        nbt.method_10566("pcUntil", pc);
        return nbt;
    }
}

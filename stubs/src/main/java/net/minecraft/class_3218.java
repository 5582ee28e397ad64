// Stand-in for Minecraft's ServerWorld (intermediary class_3218): a world on the server, with its seed and persistent states.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final long seed;
    private final class_2802 chunkManager;
    private final class_26 persistentStateManager;

    /** @param dataDirectory where persistent states are saved (the data folder of the dimension) */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_2874 dimension, class_5455 registries, long seed, Path dataDirectory) {
        super(false, key, dimension, registries, seed);
        this.server = server;
        this.seed = seed;
        this.chunkManager = new class_2802(dimension.comp_642());
        this.persistentStateManager = new class_26(dataDirectory, registries);
    }

    @Override
    public class_2802 method_2935() {
        return chunkManager;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public long method_8412() {
        return seed;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }
}

// Stand-in for Minecraft's IntegratedServer (intermediary class_1132): the server of a single-player game, in the client's process.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(Thread serverThread, Path saveDirectory) {
        super(serverThread, saveDirectory);
    }
}

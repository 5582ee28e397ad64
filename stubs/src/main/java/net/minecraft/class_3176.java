// Stand-in for Minecraft's MinecraftDedicatedServer (intermediary class_3176): the server of `host.Launcher server`, in a process of its own; players join it over sockets.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_3176 extends MinecraftServer {
    public class_3176(Thread serverThread, Path saveDirectory) {
        super(serverThread, saveDirectory);
    }
}

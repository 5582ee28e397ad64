// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): the server: task queue run on its thread, tick counter, players, worlds and save folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public abstract class MinecraftServer implements Executor {
    private final Thread serverThread;
    private final Path saveDirectory;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324();
    /** The worlds by key; the game adds them. */
    public final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private int ticks;

    protected MinecraftServer(Thread serverThread, Path saveDirectory) {
        this.serverThread = serverThread;
        this.saveDirectory = saveDirectory;
    }

    /** Runs the task now when called on the server thread, else queues it for the server thread. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    /** Runs the queued tasks (on the server thread). */
    public void method_5383() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** One game tick. */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        ticks++;
    }

    public int method_3780() {
        return ticks;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public Path method_27050(class_5218 path) {
        return saveDirectory.resolve(path.method_27423());
    }
}

// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client singleton holding player, world, screen, options, renderers and its task queue; the game stand-in drives it.
package net.minecraft;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    public static final boolean field_1703 = System.getProperty("os.name").toLowerCase().contains("mac");
    private static class_310 instance;

    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772;
    public final class_329 field_1705 = new class_329();
    public final class_757 field_1773 = new class_757(this);
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_320 session;
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_3300 resourceManager;
    private final class_1060 textureManager;
    private final class_1144 soundManager = new class_1144();
    private final class_1076 languageManager = new class_1076("en_us");
    private final class_324 blockColors = new class_324();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_9779.class_9781 renderTickCounter = new class_9779.class_9781(20.0F, System.currentTimeMillis());
    private class_1092 bakedModelManager;
    private class_1132 server;
    private class_642 currentServerEntry;
    private boolean windowFocused = true;

    public class_310(File runDirectory, class_320 session, class_1041 window, class_3300 resourceManager) {
        this.field_1697 = runDirectory;
        this.session = session;
        this.window = window;
        this.framebuffer = new class_276(window.method_4489(), window.method_4506());
        this.resourceManager = resourceManager;
        this.textureManager = new class_1060(resourceManager);
        Map<class_2960, class_377> fonts = new HashMap<>();
        this.field_1772 = new class_327(id -> fonts.computeIfAbsent(id, class_377::new), true);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Runs the task now on the client thread, else queues it for the client thread's next method_5383. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Always queues the task. */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks (on the client thread). */
    public void method_5383() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /**
     * With a null screen this only clears the current one, where Minecraft instead opens the title
     * screen when no world is loaded, or the death screen when the player is dead.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** Key handling of a tick: an item in use stops once the use key is no longer held. */
    public void method_1508() {
        // Only the release of the use key is handled here, where Minecraft's input step also
        // handles hotbar keys, the inventory, and attack and use presses, and stops the item
        // through the interaction manager.
        if (field_1724 != null && field_1724.method_6115() && !field_1690.field_1904.method_1434()) field_1724.method_6075();
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_320 method_1548() {
        return session;
    }

    public boolean method_1569() {
        return windowFocused;
    }

    public void onWindowFocusChanged(boolean focused) {
        this.windowFocused = focused;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public class_324 method_1505() {
        return blockColors;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_9779 method_60646() {
        return renderTickCounter;
    }

    /**
     * Null until setBakedModelManager is called, where Minecraft creates this manager while
     * building the client.
     */
    public class_1092 method_1554() {
        return bakedModelManager;
    }

    public void setBakedModelManager(class_1092 bakedModelManager) {
        this.bakedModelManager = bakedModelManager;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public class_1132 method_1576() {
        return server;
    }

    public void setServer(class_1132 server) {
        this.server = server;
    }

    public class_642 method_1558() {
        return currentServerEntry;
    }

    public void setCurrentServerEntry(class_642 entry) {
        this.currentServerEntry = entry;
    }
}

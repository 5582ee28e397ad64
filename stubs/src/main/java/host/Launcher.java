// Stand-in for Fabric Loader's launcher (Knot): finds each mod's fabric.mod.json on the class path, applies the mixin
// configs it lists with the Mixin library, calls the mods' "main" entrypoints, then hands over to the game stand-in
// (which calls the "client" ones through entrypoints once its client exists). FabricLoader.getInstance() answers
// from here.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

public final class Launcher {
    /**
     * The game stand-in, loaded through the transforming class loader; it takes over with a static main(String[]).
     * Only classes directly in package host stay with the launcher's class loader, so the game lives in a subpackage.
     */
    public static final String GAME = "host.game.Game";

    /** Ids the host itself provides: Minecraft, Java, Fabric Loader and API, Cobblemon (all stand-ins). */
    private static final Set<String> PROVIDED = Set.of("minecraft", "java", "fabricloader", "fabric-api", "cobblemon");

    private static Path runDir = Path.of("").toAbsolutePath();
    private static boolean client;
    private static final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private static ModClassLoader loader;
    private static List<JsonObject> order = List.of();

    private Launcher() {
    }

    /** {@code client|server [game arguments...]}: starts the mods on that side, then runs the game stand-in with all arguments. */
    public static void main(String[] args) throws Exception {
        ClassLoader classes = start("client".equals(args[0]), Path.of("").toAbsolutePath());
        Thread.currentThread().setContextClassLoader(classes);
        Class<?> game;
        try {
            game = Class.forName(GAME, true, classes);
        } catch (ClassNotFoundException e) {
            System.err.println("[launcher] No game stand-in " + GAME + "; the mods are loaded, nothing more to run");
            return;
        }
        game.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * Sets up Mixin with every mod's configs, calls the "main" entrypoints and returns the class loader that holds the game
     * and the mods (load classes through it to see the mixins applied). Mixin starts once per JVM: a later call returns the
     * same loader.
     */
    public static synchronized ClassLoader start(boolean client, Path runDir) throws IOException, ReflectiveOperationException {
        if (loader != null) return loader;
        Launcher.client = client;
        Launcher.runDir = runDir.toAbsolutePath();
        List<URL> found = Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"));
        for (URL url : found) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.put(mod.get("id").getAsString(), mod);
            }
        }
        List<JsonObject> order = new ArrayList<>();
        for (String id : mods.keySet()) order(id, order);

        loader = new ModClassLoader(Launcher.class.getClassLoader());
        // Named here too: the Mixin jar also lists LaunchWrapper's service, which fails when found first.
        System.setProperty("mixin.service", MixinHost.class.getName());
        MixinBootstrap.init();
        for (JsonObject mod : order) {
            if (!mod.has("mixins")) continue;
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                if (entry.isJsonPrimitive()) {
                    Mixins.addConfiguration(entry.getAsString());
                    continue;
                }
                String environment = entry.getAsJsonObject().has("environment")
                        ? entry.getAsJsonObject().get("environment").getAsString() : "*";
                if (environment.equals("*") || environment.equals(client ? "client" : "server"))
                    Mixins.addConfiguration(entry.getAsJsonObject().get("config").getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = MixinHost.factory.createTransformer();
        MixinExtrasBootstrap.init();
        for (Config config : Mixins.getConfigs()) System.out.println("[launcher] Mixin config " + config.getName() + " added");

        Launcher.order = order;
        entrypoints("main");
        return loader;
    }

    /**
     * Calls every mod's entrypoints of a kind, dependencies first. start() calls the "main" ones; the game stand-in calls
     * the "client" ones once it has made its client (class_310), as MinecraftClient's constructor does.
     */
    public static void entrypoints(String kind) throws ReflectiveOperationException {
        for (JsonObject mod : order) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                Object entrypoint = Class.forName(name.getAsString(), true, loader).getConstructor().newInstance();
                entrypoint.getClass().getMethod(kind.equals("main") ? "onInitialize" : "onInitializeClient").invoke(entrypoint);
            }
            System.out.println("[launcher] Initialised " + mod.get("id").getAsString() + " (" + kind + ")");
        }
    }

    /** Adds the mod after the mods it depends on; a dependency that is neither found nor provided stops the start. */
    private static void order(String id, List<JsonObject> order) {
        JsonObject mod = mods.get(id);
        if (order.contains(mod)) return;
        if (mod.has("depends")) {
            for (String dependency : mod.getAsJsonObject("depends").keySet()) {
                if (mods.containsKey(dependency)) order(dependency, order);
                else if (!PROVIDED.contains(dependency))
                    throw new IllegalStateException("Mod " + id + " requires " + dependency + ", which is missing");
            }
        }
        order.add(mod);
    }

    /** Whether a mod of that id was found, or the host provides it. */
    public static boolean isLoaded(String id) {
        return mods.containsKey(id) || PROVIDED.contains(id);
    }

    /** The run directory: config/ and the game's files live under it. */
    public static Path runDir() {
        return runDir;
    }

    /** Moves the run directory without starting anything, for tests that call mod code directly. */
    public static void runDir(Path dir) {
        runDir = dir.toAbsolutePath();
    }

    /** True on a client (single player or joining a server), false on a dedicated server. */
    public static boolean client() {
        return client;
    }

    static ModClassLoader loader() {
        return loader;
    }
}

// Stand-in for the game itself (Minecraft's Main and MinecraftClient's run loop) in single player: host.Launcher hands
// over here once the mods are initialised. It opens a hidden GL window when a display exists, starts the integrated
// server, joins it over an in-process Connection (or, with --port, joins a dedicated server over a socket), then runs the client at 20 ticks a second (tick events, input, chunk
// loading, one frame per tick into the inert DrawContext) and takes console commands (README) one per line.
package host.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.SizeCategory;

import host.Launcher;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1109;
import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2477;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_320;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_5892;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_6606;
import net.minecraft.class_6861;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9129;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class Game {
    private final class_310 client;
    private final Server server;
    private final WorldFile file;
    private final PrintStream out;
    private final long window;
    private final int radius;
    private final GameProfile profile;
    /** --packets true: each mod payload the client receives is printed. */
    private final boolean packets;
    private final BlockingQueue<String> console = new LinkedBlockingQueue<>();
    /** Block changes the server sent, applied again to chunks loaded later. */
    private final Map<class_2338, class_2680> changes = new HashMap<>();
    private Play play;
    private Handler handler;
    private List<class_332.DrawnText> hudText = List.of(), screenText = List.of();
    private List<class_332.DrawnTexture> hudTextures = List.of(), screenTextures = List.of();
    private boolean running = true;
    private int waitTicks;
    private double mouseX, mouseY;

    /**
     * {@code client --world <file> [--name <player>] [--chunks <radius>] [--port <port>]} or {@code server --world <file>
     * --port <port>}; the settings may also be -Dgame.world etc.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("server")) {
            Server.dedicated(args);
            return;
        }
        run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Plays single player with commands from {@code input} until {@code quit} or its end; prints to {@code out}. */
    public static void run(String[] args, BufferedReader input, PrintStream out) throws Exception {
        Game game = new Game(args, out);
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = input.readLine()) != null; ) game.console.add(line);
            } catch (IOException e) {
                out.println("[game] Console: " + e);
            }
            game.console.add("quit");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        game.loop();
    }

    static String setting(String[] args, String name, String fallback) {
        for (int i = 0; i < args.length - 1; i++) if (args[i].equals("--" + name)) return args[i + 1];
        String value = System.getProperty("game." + name, fallback);
        if (value == null) throw new IllegalArgumentException("Missing setting --" + name);
        return value;
    }

    private Game(String[] args, PrintStream out) throws Exception {
        this.out = out;
        file = new WorldFile(Path.of(setting(args, "world", null)).toAbsolutePath());
        String name = setting(args, "name", "Player");
        radius = Integer.parseInt(setting(args, "chunks", "4"));
        packets = Boolean.parseBoolean(setting(args, "packets", "false"));
        window = openWindow(out);
        class_3300 resources = new class_6861(class_3264.field_14188, roots());
        language(resources);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        profile = new GameProfile(uuid, name);
        client = new class_310(Launcher.runDir().toFile(), new class_320(name, uuid), new class_1041(window, 854, 480, 2), resources);
        Launcher.entrypoints("client");
        client.setBakedModelManager(Models.bake());
        ResourceManagerHelper.get(class_3264.field_14188).reload(resources);
        String port = setting(args, "port", "");
        Connection connection;
        if (port.isEmpty()) {
            server = new Server(file, class_1132::new, Launcher.runDir().resolve("saves").resolve(file.name));
            client.setServer((class_1132) server.server);
            server.start();
            Connection[] ends = Connection.pair();
            server.connect(ends[0]);
            connection = ends[1];
        } else {
            // Multiplayer: no integrated server; the server entry names the address, as a direct connection does.
            server = null;
            client.setCurrentServerEntry(new class_642("Minecraft Server", "127.0.0.1:" + port, class_642.ServerType.OTHER));
            connection = Connection.socket(new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port)));
        }
        play = new Play(connection, true);
        hello();
    }

    /** HELLO to the server: the player's UUID and name, the chunk radius it loads, the channels it has receivers for. */
    private void hello() {
        play.send(Play.HELLO, buf -> {
            buf.method_10797(profile.getId());
            buf.method_10788(profile.getName(), 16);
            buf.method_10804(radius);
            Play.writeChannels(buf, ClientPlayNetworking.channels());
        });
    }

    /** A hidden GLFW window with a current GL context, or 0 without a display (headless: no GL). */
    private static long openWindow(PrintStream out) {
        if (System.getenv("DISPLAY") == null || !GLFW.glfwInit()) {
            out.println("[game] No display: running headless, without GL");
            return 0;
        }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long handle = GLFW.glfwCreateWindow(854, 480, "Minecraft 1.21.1", 0, 0);
        if (handle == 0) {
            out.println("[game] No GL window: running headless, without GL");
            return 0;
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        RenderSystem.initRenderer(0, false);
        out.println("[game] GL " + GL11.glGetString(GL11.GL_VERSION) + " on " + GL11.glGetString(GL11.GL_RENDERER));
        return handle;
    }

    /** The class path roots that hold assets/ (folders and jars), in class path order: the resource packs. */
    private static List<Path> roots() throws IOException {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(Game.class.getClassLoader().getResources("assets"))) {
            String path = url.getPath();
            if (url.getProtocol().equals("jar")) roots.add(Path.of(URI.create(path.substring(0, path.indexOf("!/")))));
            else roots.add(Path.of(URI.create(url.toString())).getParent());
        }
        return roots;
    }

    /** Every namespace's lang/en_us.json from every pack, merged: what translated text resolves against. */
    private static void language(class_3300 resources) throws IOException {
        Map<String, String> translations = new HashMap<>();
        for (class_2960 id : resources.method_14488("lang", id -> id.method_12832().equals("lang/en_us.json")).keySet()) {
            for (class_3298 resource : resources.method_14489(id)) {
                try (Reader reader = resource.method_43039()) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                        translations.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        class_2477.method_10512(new class_2477(translations));
    }

    private void loop() throws InterruptedException {
        long next = System.nanoTime();
        while (running) {
            tick();
            if (running) render();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            else next = System.nanoTime();
        }
        if (play != null) leave();
        if (server != null) server.stop();
        out.println("[game] Client stopping");
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        if (window != 0) {
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
        }
        out.println("[game] Stopped");
    }

    private void tick() {
        client.method_5383();
        if (play != null)
            play.receive(this::packet, payload -> {
                if (packets) out.println("[packet] " + payload);
                ClientPlayNetworking.receive(payload, new ClientPlayNetworking.Context(client));
            });
        if (play != null && play.connection.closed()) {
            out.println("[game] Disconnected: the server closed the connection");
            leave();
        }
        if (waitTicks > 0) waitTicks--;
        // While connected, commands wait until the player has joined.
        for (String line; running && waitTicks == 0 && (client.field_1724 != null || play == null)
                && (line = console.poll()) != null; ) {
            try {
                command(line.trim());
            } catch (RuntimeException e) {
                out.println("[game] " + line + ": " + e);
            }
        }
        if (!running) return;
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        if (client.field_1755 != null) client.field_1755.method_25393();
        if (client.field_1755 == null) {
            client.method_1508();
            while (client.field_1690.field_1904.method_1436()) useItem();
        }
        if (client.field_1724 != null) {
            client.field_1724.method_5773();
            loadChunks();
            // As the game does every tick: the light of chunks whose blocks changed is recomputed.
            client.field_1687.method_22336().method_15516();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** One frame: the world pass (camera), the HUD callbacks, then the current screen, into a DrawContext that keeps its text. */
    private void render() {
        class_9779.class_9781 counter = (class_9779.class_9781) client.method_60646();
        counter.beginRenderTick(System.currentTimeMillis());
        class_332 context = new class_332(client);
        if (client.field_1687 != null) {
            client.field_1773.method_3188(counter);
            HudRenderCallback.EVENT.invoker().onHudRender(context, counter);
            // Cobblemon draws its Pokédex scanner overlay on the HUD.
            CobblemonClient.INSTANCE.getPokedexUsageContext().renderUpdate(context, counter.method_60637(false));
        }
        hudText = context.drawnText();
        hudTextures = context.drawnTextures();
        context.clearDrawnText();
        if (client.field_1755 != null) client.field_1755.method_47413(context, (int) mouseX, (int) mouseY, counter.method_60637(false));
        screenText = context.drawnText();
        screenTextures = context.drawnTextures();
        if (window != 0) {
            GLFW.glfwSwapBuffers(window);
            GLFW.glfwPollEvents();
        }
    }

    /** The use key: the first hand holding something uses it, on this side and (as a USE packet) on the server. */
    private void useItem() {
        class_746 player = client.field_1724;
        if (player == null || player.method_6115()) return;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = player.method_5998(hand);
            if (stack.method_7960()) continue;
            stack.method_7909().method_7836(client.field_1687, player, hand);
            play.send(Play.USE, buf -> buf.method_10804(hand.ordinal()));
            return;
        }
    }

    /** Builds the chunks within the radius around the player that are not loaded yet, as chunk data arriving would. */
    private void loadChunks() {
        class_638 world = client.field_1687;
        int px = client.field_1724.method_31477() >> 4, pz = client.field_1724.method_31479() >> 4;
        for (int x = px - radius; x <= px + radius; x++) {
            for (int z = pz - radius; z <= pz + radius; z++) {
                if (world.method_2935().method_2857(x, z, null, false) != null) continue;
                class_2818 chunk = file.chunk(world, x, z);
                for (Map.Entry<class_2338, class_2680> change : changes.entrySet()) {
                    class_2338 pos = change.getKey();
                    if (pos.method_10263() >> 4 == x && pos.method_10260() >> 4 == z && chunk.method_31602(pos.method_10264()) >= 0)
                        chunk.method_12006()[chunk.method_31602(pos.method_10264())]
                                .method_12256(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, change.getValue());
                }
                world.method_2935().load(chunk);
                ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
                handler.method_38543(x, z, new class_6606());
            }
        }
    }

    /** The game's own packets from the server. */
    private void packet(class_2960 channel, class_9129 buf) {
        if (channel.equals(Play.JOIN)) {
            join(buf);
        } else if (channel.equals(Play.MESSAGE)) {
            boolean game = buf.readBoolean();
            class_2561 message = Play.readText(buf);
            if (game) {
                message = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, false);
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
            }
            client.field_1705.method_1743().method_1812(message);
        } else if (channel.equals(Play.BLOCK)) {
            class_2338 pos = buf.method_10811();
            class_2680 state = class_2248.field_10651.method_10200(buf.method_10816());
            changes.put(pos, state);
            class_2818 chunk = client.field_1687.method_8500(pos);
            if (chunk != null) chunk.method_12010(pos, state, false);
        } else if (channel.equals(Play.POSITION)) {
            client.field_1724.method_5814(buf.unwrap().readDouble(), buf.unwrap().readDouble(), buf.unwrap().readDouble());
        } else if (channel.equals(Play.SPAWN)) {
            int id = buf.method_10816();
            UUID uuid = buf.method_10790();
            Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(buf.method_10800(64)));
            pokemon.setLevel(buf.method_10816());
            pokemon.setSizeCategory(SizeCategory.values()[buf.method_10816()]);
            pokemon.setGender(Gender.values()[buf.method_10816()]);
            pokemon.setShiny(buf.readBoolean());
            PokemonEntity entity = new PokemonEntity(client.field_1687, pokemon);
            entity.method_5838(id);
            entity.method_5826(uuid);
            // Placed where it spawned, with nothing to interpolate from.
            entity.method_24203(buf.unwrap().readDouble(), buf.unwrap().readDouble(), buf.unwrap().readDouble());
            if (buf.readBoolean()) pokemon.setOwnerUUID(buf.method_10790());
            client.field_1687.method_8649(entity);
        } else if (channel.equals(Play.PLAYER)) {
            GameProfile other = new GameProfile(buf.method_10790(), buf.method_10800(16));
            handler.listed(other);
            out.println("[game] " + other.getName() + " joined the game");
        } else if (channel.equals(Play.SHOWN)) {
            class_745 entity = new class_745(client.field_1687, handler.method_2871(buf.method_10790()).method_2966());
            entity.method_5838(buf.method_10816());
            moved(entity, buf);
            client.field_1687.method_8649(entity);
        } else if (channel.equals(Play.HIDDEN)) {
            client.field_1687.removeEntity(buf.method_10816());
        } else if (channel.equals(Play.GONE)) {
            class_640 entry = handler.unlisted(buf.method_10790());
            client.field_1687.removeEntity(buf.method_10816());
            out.println("[game] " + entry.method_2966().getName() + " left the game");
        } else if (channel.equals(Play.MOVED)) {
            class_1297 entity = client.field_1687.method_8469(buf.method_10816());
            if (entity != null) moved(entity, buf);
        } else if (channel.equals(Play.DEATH)) {
            handler.method_34075(new class_5892(buf.method_10816(), Play.readText(buf)));
        } else if (channel.equals(Play.HELD)) {
            class_1792 item = class_7923.field_41178.method_10223(buf.method_10810());
            client.field_1724.method_6122(class_1268.field_5808, new class_1799(item));
        } else if (channel.equals(Play.SOUND)) {
            client.method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(buf.method_10810()), buf.unwrap().readFloat()));
        }
    }

    /** Another player's position, yaw and pitch, where it is now (no interpolation from where it was). */
    private static void moved(class_1297 entity, class_9129 buf) {
        entity.method_24203(buf.unwrap().readDouble(), buf.unwrap().readDouble(), buf.unwrap().readDouble());
        entity.method_36456(buf.unwrap().readFloat());
        entity.method_36457(buf.unwrap().readFloat());
    }

    /** JOIN: entity id, position, permission level, the server's receiver channels and commands. Sets up the world and player. */
    private void join(class_9129 buf) {
        handler = new Handler(profile);
        class_638 world = new class_638(handler, class_1937.field_25179, WorldFile.OVERWORLD, WorldFile.registries(), file.seed);
        world.setSpawnPos(file.spawn);
        handler.world(world);
        class_746 player = new LocalPlayer(client, world, handler);
        player.method_5838(buf.method_10816());
        player.method_5814(buf.unwrap().readDouble(), buf.unwrap().readDouble(), buf.unwrap().readDouble());
        player.setPermissionLevel(buf.method_10816());
        play.remote = Play.readChannels(buf);
        for (int i = buf.method_10816(); i > 0; i--) handler.serverCommand(buf.method_10800(64));
        world.method_8649(player);
        client.field_1687 = world;
        client.field_1724 = player;
        ClientPlayNetworking.connection = play;
        ClientCommandRegistrationCallback.EVENT.invoker().register(handler.clientCommands, new net.minecraft.class_7157() { });
        out.println("[game] Joined as " + profile.getName() + " at " + player.method_31477() + " " + player.method_31478() + " " + player.method_31479());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, play, client);
    }

    /** Leaves the world: screen closed, DISCONNECT, LEAVE sent to the server. */
    private void leave() {
        client.method_1507(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        play.send(Play.LEAVE, buf -> { });
        ClientPlayNetworking.connection = null;
        client.field_1724 = null;
        client.field_1687 = null;
        play = null;
        out.println("[game] Left the world");
    }

    private void command(String line) {
        String[] w = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        class_437 screen = client.field_1755;
        switch (w[0]) {
            case "" -> { }
            case "tick" -> waitTicks = Integer.parseInt(w[1]);
            case "key" -> key(w[1], w.length > 2 ? w[2] : "");
            case "click" -> {
                mouseX = Double.parseDouble(w[1]);
                mouseY = Double.parseDouble(w[2]);
                int button = w.length > 3 ? Integer.parseInt(w[3]) : 0;
                if (screen != null) {
                    screen.method_25402(mouseX, mouseY, button);
                    screen.method_25406(mouseX, mouseY, button);
                }
            }
            case "drag" -> { // drag x1 y1 x2 y2 [button]
                double x1 = Double.parseDouble(w[1]), y1 = Double.parseDouble(w[2]);
                mouseX = Double.parseDouble(w[3]);
                mouseY = Double.parseDouble(w[4]);
                int button = w.length > 5 ? Integer.parseInt(w[5]) : 0;
                if (screen != null) {
                    screen.method_25402(x1, y1, button);
                    screen.method_25403(mouseX, mouseY, button, mouseX - x1, mouseY - y1);
                    screen.method_25406(mouseX, mouseY, button);
                }
            }
            case "scroll" -> {
                mouseX = Double.parseDouble(w[1]);
                mouseY = Double.parseDouble(w[2]);
                if (screen != null) screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(w[3]));
            }
            case "type" -> {
                if (screen != null) for (char c : rest.toCharArray()) screen.method_25400(c, 0);
            }
            case "hold" -> {
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(w[1]));
                if (item == null) throw new IllegalArgumentException("unknown item " + w[1]);
                client.field_1724.method_6122(class_1268.field_5808, new class_1799(item));
                play.send(Play.HOLD, buf -> buf.method_10812(class_2960.method_60654(w[1])));
            }
            case "use" -> {
                client.field_1690.field_1904.method_23481(true);
                class_304.method_1420(client.field_1690.field_1904.method_1429());
            }
            case "release" -> {
                client.field_1690.field_1904.method_23481(false);
                play.send(Play.RELEASE, buf -> { });
            }
            case "chat" -> handler.method_45729(rest);
            case "command" -> handler.method_45730(rest.startsWith("/") ? rest.substring(1) : rest);
            case "setblock", "pokemon", "battle", "trade", "party", "pc", "kill", "waystone" -> handler.method_45730(line);
            case "pos" -> { // pos x y z [yaw pitch]
                double x = Double.parseDouble(w[1]), y = Double.parseDouble(w[2]), z = Double.parseDouble(w[3]);
                class_746 player = client.field_1724;
                player.method_5814(x, y, z);
                if (w.length > 5) {
                    player.method_36456(Float.parseFloat(w[4]));
                    player.method_36457(Float.parseFloat(w[5]));
                }
                play.send(Play.MOVE, buf -> buf.unwrap().writeDouble(x).writeDouble(y).writeDouble(z)
                        .writeFloat(player.method_5705(1.0F)).writeFloat(player.method_5695(1.0F)));
            }
            case "screenshot" -> { // screenshot [png]: the frame shows the picture in the file (the game draws nothing)
                if (w.length > 1) {
                    try (InputStream in = Files.newInputStream(Path.of(w[1]))) {
                        client.method_1522().picture = class_1011.method_4309(in);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                screenshot();
            }
            case "payload" -> { // payload <channel> <text>: a mod payload whose codec reads one string, sent to the server
                class_9129 buf = new class_9129(Unpooled.buffer());
                buf.method_10788(rest.substring(rest.indexOf(' ') + 1), 32767);
                ClientPlayNetworking.send(PayloadTypeRegistry.playC2S().decode(class_2960.method_60654(w[1]), buf));
            }
            case "screen" -> { // printed in one piece, so that no other thread's log line falls inside the dump
                StringBuilder dump = new StringBuilder("[screen] " + (screen == null ? "none" : screen.getClass().getName()) + "\n");
                for (class_332.DrawnText text : screenText) dump.append("  " + text.x() + "," + text.y() + " " + text.text() + "\n");
                dump.append("[hud]\n");
                for (class_332.DrawnText text : hudText) dump.append("  " + text.x() + "," + text.y() + " " + text.text() + "\n");
                out.print(dump);
            }
            case "textures" -> { // the textures the screen and the HUD drew in the last frame: position, size, id (in one piece)
                StringBuilder dump = new StringBuilder("[textures] " + (screen == null ? "none" : screen.getClass().getName()) + "\n");
                for (class_332.DrawnTexture t : screenTextures) dump.append("  " + t.x() + "," + t.y() + " " + t.width() + "x" + t.height() + " " + t.texture() + "\n");
                dump.append("[hud textures]\n");
                for (class_332.DrawnTexture t : hudTextures) dump.append("  " + t.x() + "," + t.y() + " " + t.width() + "x" + t.height() + " " + t.texture() + "\n");
                out.print(dump);
            }
            case "group" -> { // group <item group path>: the items the creative tab lists
                FabricItemGroupEntries entries = new FabricItemGroupEntries();
                ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, class_2960.method_60656(w[1])))
                        .invoker().modifyEntries(entries);
                out.println("[group] " + w[1] + ": " + entries.items);
            }
            case "rejoin" -> { // leaves the world and joins the same server again, as a player reconnecting
                if (server == null) throw new IllegalStateException("rejoin is for single player");
                leave();
                Connection[] ends = Connection.pair();
                server.connect(ends[0]);
                play = new Play(ends[1], true);
                hello();
            }
            case "open" -> { // open <screen class>: a screen built as its code builds it (no arguments, or no parent)
                try {
                    Class<?> type = Class.forName(w[1], true, Game.class.getClassLoader());
                    client.method_1507((class_437) (type.getConstructors()[0].getParameterCount() == 0
                            ? type.getConstructor().newInstance() : type.getConstructor(class_437.class).newInstance((Object) null)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            case "link" -> { // link <text>: clicks that text in the newest chat line holding it, as the chat screen does
                List<class_2561> lines = client.field_1705.method_1743().messages();
                class_2558 click = null;
                for (int i = lines.size() - 1; i >= 0 && click == null; i--) click = clickEvent(lines.get(i), rest);
                if (click == null) throw new IllegalArgumentException("no chat link " + rest);
                // A RUN_COMMAND link runs its command (without the slash) as a command the player typed.
                handler.method_45730(click.method_10844().substring(1));
            }
            case "quit" -> running = false;
            default -> out.println("[game] Unknown console command: " + line);
        }
    }

    /** The click event of the part of a text (itself or a sibling, at any depth) that reads exactly {@code label}. */
    private static class_2558 clickEvent(class_2561 text, String label) {
        if (text.method_10866().method_10970() != null && text.getString().equals(label)) return text.method_10866().method_10970();
        for (class_2561 sibling : text.method_10855()) {
            class_2558 click = clickEvent(sibling, label);
            if (click != null) return click;
        }
        return null;
    }

    /** The screenshot key's work, as the game's keyboard handler does it: the frame saved, the message to the chat. */
    private void screenshot() {
        class_318.method_1659(client.field_1697, client.method_1522(),
                message -> client.execute(() -> client.field_1705.method_1743().method_1812(message)));
    }

    /**
     * A key by binding translation key or GLFW code: pressed and released (or only "down", or only "up"). The screenshot
     * key takes a screenshot, screen or not; otherwise with a screen open the screen gets it, else the key bindings do (a
     * binding named by its translation key is pressed itself, bound or not).
     */
    private void key(String name, String phase) {
        class_304 binding = class_304.byId(name);
        class_3675.class_306 key = binding != null ? binding.method_1429() : class_3675.class_307.field_1668.method_1447(Integer.parseInt(name));
        if (client.field_1690.field_1835.method_1417(key.method_1444(), 0)) {
            if (!phase.equals("up")) screenshot();
            return;
        }
        if (client.field_1755 != null) {
            if (!phase.equals("up")) client.field_1755.method_25404(key.method_1444(), 0, 0);
            return;
        }
        if (binding != null) {
            if (!phase.equals("up")) binding.press();
            if (!phase.equals("down")) binding.method_23481(false);
            return;
        }
        if (!phase.equals("up")) {
            class_304.method_1416(key, true);
            class_304.method_1420(key);
        }
        if (!phase.equals("down")) class_304.method_1416(key, false);
    }

    /** The client's end of the play connection: chat and commands go to the server, client commands run here. */
    private final class Handler extends class_634 {
        final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();

        Handler(GameProfile profile) {
            super(client, profile);
            field_3693.put(profile.getId(), new class_640(profile, false));
        }

        /** A command the server takes (the command tree the server sends). */
        void serverCommand(String name) {
            field_3696.register(LiteralArgumentBuilder.literal(name));
        }

        void world(class_638 world) {
            field_3699 = world;
        }

        /** Another player in the player list (method_2871 answers from it). */
        void listed(GameProfile other) {
            field_3693.put(other.getId(), new class_640(other, false));
        }

        class_640 unlisted(UUID other) {
            return field_3693.remove(other);
        }

        @Override
        public void method_45729(String message) {
            play.send(Play.CHAT, buf -> buf.method_10788(message, 256));
        }

        @Override
        public void method_45730(String command) {
            if (clientCommands.getRoot().getChild(command.split(" ")[0]) == null) {
                play.send(Play.COMMAND, buf -> buf.method_10788(command, 32767));
                return;
            }
            try {
                clientCommands.execute(command, new FabricClientCommandSource() { });
            } catch (CommandSyntaxException e) {
                client.field_1705.method_1743().method_1812(class_2561.method_43470(e.getMessage()));
            }
        }
    }

    /** The local player: messages for it go to the chat HUD. */
    private static final class LocalPlayer extends class_746 {
        private final class_310 client;

        LocalPlayer(class_310 client, class_638 world, class_634 handler) {
            super(client, world, handler);
            this.client = client;
        }

        @Override
        public void method_7353(class_2561 message, boolean overlay) {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}

// Stand-in for Minecraft's server loop (MinecraftServer.runServer, the player manager's joins and leaves, the play
// packet handlers and a few commands): its own thread at 20 ticks a second, one overworld built from the world file,
// players joining over Connections. In single player it is the integrated server (class_1132) in the client's process.
package host.game;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.trade.ActiveTrade;
import com.cobblemon.mod.common.trade.TradeManager;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiFunction;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

final class Server {
    /** The commands players may send; JOIN tells the client their names (its command tree). */
    static final List<String> COMMANDS = List.of("tp", "setblock", "pokemon", "battle", "trade");

    final MinecraftServer server;
    private final WorldFile file;
    private final Path saveDirectory;
    private final Thread thread;
    private final Queue<Connection> connecting = new ConcurrentLinkedQueue<>();
    private final List<Play> greeting = new ArrayList<>();
    private final Map<Player, Play> players = new LinkedHashMap<>();
    private final List<PokemonEntity> pokemon = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean running = true;
    private class_3218 world;

    /** A joined player: what the server tells it goes to its client as a game message. */
    private static final class Player extends class_3222 {
        private final Play play;

        Player(MinecraftServer server, class_3218 world, GameProfile profile, Play play) {
            super(server, world, profile);
            this.play = play;
        }

        @Override
        public void method_7353(class_2561 message, boolean overlay) {
            super.method_7353(message, overlay);
            play.send(Play.MESSAGE, buf -> {
                buf.method_52964(true);
                Play.writeText(buf, message);
            });
        }
    }

    Server(WorldFile file, BiFunction<Thread, Path, MinecraftServer> kind, Path saveDirectory) {
        this.file = file;
        this.saveDirectory = saveDirectory;
        this.thread = new Thread(this::run, "Server thread");
        // A crashed client does not wait for it.
        thread.setDaemon(true);
        this.server = kind.apply(thread, saveDirectory);
    }

    /** Starts the server thread and waits until the world is loaded and SERVER_STARTED has fired. */
    void start() throws InterruptedException {
        thread.start();
        started.await();
    }

    /** A client connecting; it is joined on the server thread once its HELLO arrives. */
    void connect(Connection connection) {
        connecting.add(connection);
    }

    /** Stops the loop, then (on the server thread) disconnects everyone and saves; returns once that is done. */
    void stop() throws InterruptedException {
        running = false;
        thread.join();
    }

    private void run() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        world = new class_3218(server, class_1937.field_25179, WorldFile.OVERWORLD, WorldFile.registries(), file.seed,
                saveDirectory.resolve("data"));
        world.setSpawnPos(file.spawn);
        server.worlds.put(class_1937.field_25179, world);
        for (int x = file.minX >> 4; x <= file.maxX >> 4; x++)
            for (int z = file.minZ >> 4; z <= file.maxZ >> 4; z++) world.method_2935().load(file.chunk(world, x, z));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        System.out.println("[server] Started: world " + file.name + " in " + saveDirectory);
        started.countDown();
        long next = System.nanoTime();
        while (running) {
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) sleep(wait);
            else next = System.nanoTime();
        }
        tick();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (Player player : List.copyOf(players.keySet())) leave(player);
        world.method_17983().method_125();
        System.out.println("[server] Saved the world");
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        System.out.println("[server] Stopped");
    }

    private static void sleep(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000, (int) (nanos % 1_000_000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void tick() {
        Connection connection;
        while ((connection = connecting.poll()) != null) greeting.add(new Play(connection, false));
        for (Play play : List.copyOf(greeting))
            play.receive((channel, buf) -> {
                if (channel.equals(Play.HELLO)) join(play, buf);
            }, payload -> { });
        for (Map.Entry<Player, Play> entry : List.copyOf(players.entrySet())) {
            Player player = entry.getKey();
            entry.getValue().receive((channel, buf) -> packet(player, channel, buf),
                    payload -> ServerPlayNetworking.receive(payload, new ServerPlayNetworking.Context(server, player)));
            if (entry.getValue().connection.closed() && players.containsKey(player)) leave(player);
        }
        server.method_5383();
        server.method_3748(() -> true);
        for (Player player : players.keySet()) player.method_5773();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /** HELLO: name, UUID, the client's receiver channels. The player is placed at the spawn and told so in JOIN. */
    private void join(Play play, class_9129 hello) {
        greeting.remove(play);
        GameProfile profile = new GameProfile(hello.method_10790(), hello.method_10800(16));
        play.remote = Play.readChannels(hello);
        Player player = new Player(server, world, profile, play);
        player.method_5814(file.spawn.method_10263() + 0.5, file.spawn.method_10264(), file.spawn.method_10260() + 0.5);
        player.setPermissionLevel(4);
        world.method_8649(player);
        server.method_3760().method_14571().add(player);
        players.put(player, play);
        ServerPlayNetworking.CONNECTIONS.put(player, play);
        play.send(Play.JOIN, buf -> {
            buf.method_10804(player.method_5628());
            buf.unwrap().writeDouble(player.method_23317()).writeDouble(player.method_23318()).writeDouble(player.method_23321());
            buf.method_10804(4);
            Play.writeChannels(buf, ServerPlayNetworking.channels());
            buf.method_10804(COMMANDS.size());
            for (String command : COMMANDS) buf.method_10788(command, 64);
        });
        for (PokemonEntity entity : pokemon) play.send(Play.SPAWN, buf -> spawned(buf, entity));
        System.out.println("[server] " + profile.getName() + " joined");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), play, server);
    }

    private void leave(Player player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        ServerPlayNetworking.CONNECTIONS.remove(player);
        server.method_3760().method_14571().remove(player);
        players.remove(player).connection.close();
        System.out.println("[server] " + player.method_7334().getName() + " left");
    }

    /** The game's own packets from a joined player. */
    private void packet(Player player, class_2960 channel, class_9129 buf) {
        if (channel.equals(Play.MOVE)) {
            player.method_5814(buf.unwrap().readDouble(), buf.unwrap().readDouble(), buf.unwrap().readDouble());
            player.method_36456(buf.unwrap().readFloat());
            player.method_36457(buf.unwrap().readFloat());
        } else if (channel.equals(Play.HOLD)) {
            class_1792 item = class_7923.field_41178.method_10223(buf.method_10810());
            player.method_6122(class_1268.field_5808, item == null ? class_1799.field_8037 : new class_1799(item));
        } else if (channel.equals(Play.USE)) {
            class_1268 hand = class_1268.values()[buf.method_10816()];
            class_1799 stack = player.method_5998(hand);
            if (!stack.method_7960()) stack.method_7909().method_7836(world, player, hand);
        } else if (channel.equals(Play.RELEASE)) {
            player.method_6075();
        } else if (channel.equals(Play.CHAT)) {
            class_2561 line = class_2561.method_43470("<" + player.method_7334().getName() + "> " + buf.method_10800(256));
            System.out.println("[server] " + line.getString());
            for (Play play : players.values())
                play.send(Play.MESSAGE, out -> {
                    out.method_52964(false);
                    Play.writeText(out, line);
                });
        } else if (channel.equals(Play.COMMAND)) {
            String command = buf.method_10800(32767);
            try {
                command(player, command.trim().split("\\s+"));
            } catch (RuntimeException e) {
                player.method_7353(class_2561.method_43470("Bad command /" + command + ": " + e), false);
            }
        } else if (channel.equals(Play.LEAVE)) {
            leave(player);
        }
    }

    private void command(Player player, String[] w) {
        switch (w[0]) {
            case "tp" -> { // tp [@s] x y z
                int at = w[1].startsWith("@") ? 2 : 1;
                double x = Double.parseDouble(w[at]), y = Double.parseDouble(w[at + 1]), z = Double.parseDouble(w[at + 2]);
                player.method_5814(x, y, z);
                players.get(player).send(Play.POSITION, buf -> buf.unwrap().writeDouble(x).writeDouble(y).writeDouble(z));
            }
            case "setblock" -> { // setblock x y z <block id>
                class_2338 pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                class_2680 state = WorldFile.block(w[4]);
                if (world.method_8500(pos) == null) world.method_2935().load(file.chunk(world, pos.method_10263() >> 4, pos.method_10260() >> 4));
                world.method_8652(pos, state, 3);
                for (Play play : players.values())
                    play.send(Play.BLOCK, buf -> buf.method_10807(pos).method_10804(class_2248.field_10651.method_10206(state)));
            }
            case "pokemon" -> { // pokemon <species> [level]: a wild one three blocks south, where a player faces at yaw 0
                Pokemon wild = new Pokemon(PokemonSpecies.getByName(w[1]));
                wild.setLevel(w.length > 2 ? Integer.parseInt(w[2]) : 5);
                PokemonEntity entity = new PokemonEntity(world, wild);
                entity.method_5814(player.method_23317(), player.method_23318(), player.method_23321() + 3);
                world.method_8649(entity);
                pokemon.add(entity);
                for (Play play : players.values()) play.send(Play.SPAWN, buf -> spawned(buf, entity));
                player.method_7353(class_2561.method_43470("Spawned a wild " + w[1] + " (entity " + entity.method_5628() + ")"), false);
            }
            case "battle" -> { // battle | battle end
                if (w.length > 1 && w[1].equals("end")) {
                    BattleRegistry.closeBattle(BattleRegistry.getBattleByParticipatingPlayer(player));
                    player.method_7353(class_2561.method_43470("Battle ended"), false);
                } else {
                    BattleRegistry.startBattle(Set.of(player.method_5667()));
                    player.method_7353(class_2561.method_43470("In a battle"), false);
                }
            }
            case "trade" -> { // completes the player's active trade
                ActiveTrade trade = TradeManager.INSTANCE.getActiveTrade(player.method_5667());
                if (trade != null) trade.performTrade();
                player.method_7353(class_2561.method_43470(trade != null ? "Trade completed" : "No active trade"), false);
            }
            default -> player.method_7353(class_2561.method_43470("Unknown command /" + w[0]), false);
        }
    }

    /** SPAWN: entity id, UUID, species, level, position. */
    private static void spawned(class_9129 buf, PokemonEntity entity) {
        buf.method_10804(entity.method_5628());
        buf.method_10797(entity.method_5667());
        buf.method_10788(entity.getPokemon().getSpecies().getName(), 64);
        buf.method_10804(entity.getPokemon().getLevel());
        buf.unwrap().writeDouble(entity.method_23317()).writeDouble(entity.method_23318()).writeDouble(entity.method_23321());
    }
}

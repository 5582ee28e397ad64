// Stand-in for Minecraft's server loop (MinecraftServer.runServer, the player manager's joins and leaves, the play
// packet handlers and a few commands): its own thread at 20 ticks a second, one overworld built from the world file,
// players joining over Connections. In single player it is the integrated server (class_1132) in the client's process;
// `host.Launcher server` runs it as a dedicated server (class_3176) taking sockets on 127.0.0.1 and console commands.
package host.game;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.trade.ActiveTrade;
import com.cobblemon.mod.common.trade.TradeManager;
import com.mojang.authlib.GameProfile;

import host.Launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiFunction;

import net.blay09.mods.waystones.Waystones;
import net.blay09.mods.waystones.api.Waystone;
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
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

final class Server {
    /** The commands players may send; JOIN tells the client their names (its command tree). */
    static final List<String> COMMANDS = List.of("tp", "setblock", "pokemon", "battle", "trade", "party", "pc", "kill", "say", "waystone");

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
        /** The chunk radius its client loads around it (sent in HELLO), and the other players its client has as entities. */
        private int radius;
        private final Set<Player> shown = new HashSet<>();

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

        /** As the game's server player does: the sound goes to its client, which plays it. */
        @Override
        public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
            play.send(Play.SOUND, buf -> {
                buf.method_10812(sound.method_14833());
                buf.unwrap().writeFloat(pitch);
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

    /**
     * {@code server --world <file> --port <port>}: a dedicated server listening on 127.0.0.1, its world saved under the run
     * folder, commands (README) read one per line from standard input until {@code stop} or its end.
     */
    static void dedicated(String[] args) throws Exception {
        WorldFile file = new WorldFile(Path.of(Game.setting(args, "world", null)).toAbsolutePath());
        int port = Integer.parseInt(Game.setting(args, "port", null));
        Server server = new Server(file, class_3176::new, Launcher.runDir().resolve(file.name));
        // Xaero's Minimap on the server: its channel is offered to every player that joins.
        XaeroServer.register();
        server.start();
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            try {
                while (true) server.connect(Connection.socket(listener.accept()));
            } catch (IOException e) {
                // Closed on stop.
            }
        }, "Server listener");
        accepting.setDaemon(true);
        accepting.start();
        System.out.println("[server] Listening on 127.0.0.1:" + port);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop") && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("tick")) {
                for (int end = server.server.method_3780() + Integer.parseInt(w[1]); server.server.method_3780() < end; ) sleep(5_000_000L);
            } else {
                server.server.execute(() -> {
                    try {
                        server.console(w);
                    } catch (RuntimeException e) {
                        System.out.println("[server] " + String.join(" ", w) + ": " + e);
                    }
                });
            }
        }
        listener.close();
        server.stop();
    }

    /** A console command, on the server thread. */
    private void console(String[] w) {
        switch (w[0]) {
            case "" -> { }
            case "say" -> { // say text: a server message to every player
                class_2561 message = class_2561.method_43470("[Server] " + String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
                System.out.println("[server] " + message.getString());
                for (Player player : players.keySet()) player.method_7353(message, false);
            }
            case "list" -> System.out.println("[server] " + players.size() + " players online: "
                    + String.join(", ", players.keySet().stream().map(player -> player.method_7334().getName()).toList()));
            case "give" -> { // give <player> <item id>: into the player's main hand, on both sides
                Player player = named(w[1]);
                class_2960 id = class_2960.method_60654(w[2]);
                class_1792 item = class_7923.field_41178.method_10223(id);
                if (item == null) throw new IllegalArgumentException("unknown item " + w[2]);
                player.method_6122(class_1268.field_5808, new class_1799(item));
                players.get(player).send(Play.HELD, buf -> buf.method_10812(id));
                System.out.println("[server] Gave " + id + " to " + w[1]);
            }
            case "setblock" -> command(null, w);
            case "xaero" -> XaeroServer.command(w, players.keySet()); // xaero id <n> | hello | track
            default -> { // a player's command run as that player: tp|pokemon|battle|trade <player> ...
                if (!COMMANDS.contains(w[0])) throw new IllegalArgumentException("unknown command");
                String[] command = new String[w.length - 1];
                command[0] = w[0];
                System.arraycopy(w, 2, command, 1, w.length - 2);
                command(named(w[1]), command);
            }
        }
    }

    private Player named(String name) {
        for (Player player : players.keySet()) if (player.method_7334().getName().equals(name)) return player;
        throw new IllegalArgumentException("no player " + name);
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
        track();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /** HELLO: name, UUID, chunk radius, the client's receiver channels. The player is placed at the spawn and told so in JOIN. */
    private void join(Play play, class_9129 hello) {
        greeting.remove(play);
        GameProfile profile = new GameProfile(hello.method_10790(), hello.method_10800(16));
        int radius = hello.method_10816();
        // The same player logging in again: the old connection is dropped first, as the player manager does.
        for (Player old : List.copyOf(players.keySet())) if (old.method_5667().equals(profile.getId())) leave(old);
        play.remote = Play.readChannels(hello);
        Player player = new Player(server, world, profile, play);
        player.radius = radius;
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
        for (Player other : players.keySet()) {
            if (other == player) continue;
            play.send(Play.PLAYER, buf -> listed(buf, other));
            players.get(other).send(Play.PLAYER, buf -> listed(buf, player));
        }
        System.out.println("[server] " + profile.getName() + " joined");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), play, server);
    }

    private void leave(Player player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        ServerPlayNetworking.CONNECTIONS.remove(player);
        server.method_3760().method_14571().remove(player);
        players.remove(player).connection.close();
        for (Player other : players.keySet()) other.shown.remove(player);
        world.removeEntity(player.method_5628());
        for (Play play : players.values())
            play.send(Play.GONE, buf -> buf.method_10797(player.method_5667()).method_10804(player.method_5628()));
        System.out.println("[server] " + player.method_7334().getName() + " left");
    }

    /** The game's own packets from a joined player. */
    private void packet(Player player, class_2960 channel, class_9129 buf) {
        if (channel.equals(Play.MOVE)) {
            player.method_5814(buf.unwrap().readDouble(), buf.unwrap().readDouble(), buf.unwrap().readDouble());
            player.method_36456(buf.unwrap().readFloat());
            player.method_36457(buf.unwrap().readFloat());
            moved(player);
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
                moved(player);
            }
            case "setblock" -> { // setblock x y z <block id>
                class_2338 pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                class_2680 state = WorldFile.block(w[4]);
                if (world.method_8500(pos) == null) world.method_2935().load(file.chunk(world, pos.method_10263() >> 4, pos.method_10260() >> 4));
                world.method_8652(pos, state, 3);
                for (Play play : players.values())
                    play.send(Play.BLOCK, buf -> buf.method_10807(pos).method_10804(class_2248.field_10651.method_10206(state)));
            }
            case "pokemon" -> { // pokemon <species> [level] [owner]: three blocks south, where a player faces at yaw 0; wild without an owner
                Pokemon wild = new Pokemon(PokemonSpecies.getByName(w[1]));
                wild.setLevel(w.length > 2 ? Integer.parseInt(w[2]) : 5);
                if (w.length > 3) wild.setOwnerUUID(named(w[3]).method_5667());
                PokemonEntity entity = new PokemonEntity(world, wild);
                entity.method_5814(player.method_23317(), player.method_23318(), player.method_23321() + 3);
                world.method_8649(entity);
                pokemon.add(entity);
                for (Play play : players.values()) play.send(Play.SPAWN, buf -> spawned(buf, entity));
                List<String> ivs = new ArrayList<>();
                for (Stats stat : Stats.values()) ivs.add(Integer.toString(wild.getIvs().getOrDefault(stat)));
                player.method_7353(class_2561.method_43470("Spawned " + (w.length > 3 ? w[3] + "'s " : "a wild ") + w[1]
                        + " (entity " + entity.method_5628() + ", IVs " + String.join("/", ivs) + ", size " + wild.getSizeCategory()
                        + ", " + wild.getGender() + (wild.getShiny() ? ", shiny" : "") + ")"), false);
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
            case "party" -> { // party [<species> [level] [hp]]: adds a Pokémon to the player's party, then lists the party
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
                if (w.length > 1) {
                    Pokemon member = new Pokemon(PokemonSpecies.getByName(w[1]));
                    member.setLevel(w.length > 2 ? Integer.parseInt(w[2]) : 5);
                    member.setCurrentHealth(w.length > 3 ? Integer.parseInt(w[3]) : member.getMaxHealth());
                    party.add(member);
                }
                StringBuilder text = new StringBuilder("Party:");
                for (Pokemon member : party)
                    text.append(' ').append(member.getSpecies().getName()).append(" Lv ").append(member.getLevel()).append(" HP ")
                            .append(member.getCurrentHealth()).append('/').append(member.getMaxHealth()).append(';');
                player.method_7353(class_2561.method_43470(text.toString()), false);
            }
            case "pc" -> { // what Cobblemon's PC screen actions find: the PC the player's remote link lets it use now
                PCStore pc = PCLinkManager.INSTANCE.getPC(player);
                player.method_7353(class_2561.method_43470(pc == null ? "No PC link" : "PC link to the PC of " + pc.getUuid()), false);
            }
            case "say" -> console(w); // an operator's say: the same game message as the console's
            case "waystone" -> { // waystone x y z [name]: places a waystone there (or renames it) and activates it, with the waystones mod
                if (!Launcher.isLoaded("waystones")) throw new IllegalStateException("the waystones mod is not loaded");
                class_2338 pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                Waystone waystone = Waystones.place(player, pos, String.join(" ", Arrays.copyOfRange(w, 4, w.length)));
                player.method_7353(class_2561.method_43470("Waystone " + waystone.getName().getString() + " at " + w[1] + " " + w[2]
                        + " " + w[3] + " activated"), false);
            }
            case "kill" -> { // the player dies where it stands; its client gets the death message (no respawn here)
                class_2561 death = class_2561.method_43470(player.method_7334().getName() + " died");
                System.out.println("[server] " + death.getString());
                players.get(player).send(Play.DEATH, buf -> {
                    buf.method_10804(player.method_5628());
                    Play.writeText(buf, death);
                });
            }
            default -> player.method_7353(class_2561.method_43470("Unknown command /" + w[0]), false);
        }
    }

    /** PLAYER: UUID and name of another player, for the player list. */
    private static void listed(class_9129 buf, Player player) {
        buf.method_10797(player.method_5667());
        buf.method_10788(player.method_7334().getName(), 16);
    }

    /**
     * As the game's entity tracker does: each client has another player as an entity (SHOWN: UUID, entity id, position,
     * yaw, pitch) while that player stands within the chunks it loads around its own player, and loses it (HIDDEN: entity
     * id) when it leaves them.
     */
    private void track() {
        for (Player viewer : players.keySet()) {
            for (Player other : players.keySet()) {
                if (other == viewer) continue;
                boolean near = Math.abs((other.method_31477() >> 4) - (viewer.method_31477() >> 4)) <= viewer.radius
                        && Math.abs((other.method_31479() >> 4) - (viewer.method_31479() >> 4)) <= viewer.radius;
                if (near && viewer.shown.add(other)) {
                    viewer.play.send(Play.SHOWN, buf -> {
                        buf.method_10797(other.method_5667());
                        buf.method_10804(other.method_5628());
                        moving(buf, other);
                    });
                } else if (!near && viewer.shown.remove(other)) {
                    viewer.play.send(Play.HIDDEN, buf -> buf.method_10804(other.method_5628()));
                }
            }
        }
    }

    /** MOVED to every other player whose client has it: entity id, position, yaw, pitch. */
    private void moved(Player player) {
        for (Map.Entry<Player, Play> entry : players.entrySet())
            if (entry.getKey().shown.contains(player)) entry.getValue().send(Play.MOVED, buf -> {
                buf.method_10804(player.method_5628());
                moving(buf, player);
            });
    }

    private static void moving(class_9129 buf, Player player) {
        buf.unwrap().writeDouble(player.method_23317()).writeDouble(player.method_23318()).writeDouble(player.method_23321())
                .writeFloat(player.method_5705(1.0F)).writeFloat(player.method_5695(1.0F));
    }

    /** SPAWN: entity id, UUID, species, level, size, gender, shiny, position, whether owned and then the owner's UUID. */
    private static void spawned(class_9129 buf, PokemonEntity entity) {
        buf.method_10804(entity.method_5628());
        buf.method_10797(entity.method_5667());
        buf.method_10788(entity.getPokemon().getSpecies().getName(), 64);
        buf.method_10804(entity.getPokemon().getLevel());
        buf.method_10804(entity.getPokemon().getSizeCategory().ordinal());
        buf.method_10804(entity.getPokemon().getGender().ordinal());
        buf.method_52964(entity.getPokemon().getShiny());
        buf.unwrap().writeDouble(entity.method_23317()).writeDouble(entity.method_23318()).writeDouble(entity.method_23321());
        buf.method_52964(entity.getPokemon().getOwnerUUID() != null);
        if (entity.getPokemon().getOwnerUUID() != null) buf.method_10797(entity.getPokemon().getOwnerUUID());
    }
}

/*
 * Holds the client side of the community feature: the receivers for three payload types, the
 * per-connection state, a single worker thread for disk and decoding tasks, and a queue of
 * outbound packets. Every connect and reset raises generation. Tasks and packets capture its value
 * and drop themselves once it has changed, so work from a previous session never touches the new
 * one. JSON "data" replies refill people and, when they answer the latest query, data. Each client
 * tick sends at most one queued packet.
 */
package com.norlario.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlario.community.CommunityFiles;
import com.norlario.community.CommunityPayload;
import com.norlario.community.HistoryScope;
import com.norlario.community.PhotoChunkPayload;
import com.norlario.community.PrivateRelayPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_5218;

import org.slf4j.LoggerFactory;

public final class CommunityClient {
    /**
     * One worker with a 96-slot queue runs tasks one at a time in submission order; a full queue
     * makes execute throw RejectedExecutionException, which work turns into "busy". The daemon
     * thread does not hold the JVM open.
     */
    public static final ThreadPoolExecutor IO = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<>(96), runnable -> { Thread thread = new Thread(runnable, "NorlaRio local community"); thread.setDaemon(true); return thread; });
    /**
     * Profiles keyed by id string, merged from the "people" and "contextPeople" arrays of each
     * data reply.
     */
    public static final Map<String, JsonObject> people = new ConcurrentHashMap<>();
    public static volatile JsonObject data = new JsonObject();
    public static volatile String error = "", scope = "";
    public static volatile Path historyRoot;
    public static volatile boolean localReady;
    /**
     * Server milliseconds minus local milliseconds, taken from the "at" field of the last data
     * reply.
     */
    public static volatile long serverClockDifference;
    public static volatile UUID account, self, world;
    /**
     * Session counter. connected and reset increment it, and captured copies are compared against
     * it to discard stale work.
     */
    public static volatile long generation;
    public static volatile long unread;
    /**
     * Touched only in tasks posted to the client thread and in the tick handler, so the
     * unsynchronized deque is used from one thread.
     */
    private static final Deque<Outbound> outbound = new ArrayDeque<>();
    static long sentPackets, receivedPackets;
    static String checkStatus() { return "generation=" + generation + " queued=" + outbound.size() + " sent=" + sentPackets + " received=" + receivedPackets; }

    public static void register() {
        // Parsing and dispatch run on the client thread through execute, not on the network
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(CommunityPayload.ID, (payload, context) -> context.client().execute(() -> receive(JsonParser.parseString(payload.json()).getAsJsonObject())));
        // The epoch is read on the client thread before the hand-off, so a relay that arrived
        // before a disconnect is skipped once the worker gets to it.
        ClientPlayNetworking.registerGlobalReceiver(PrivateRelayPayload.ID, (payload, context) -> context.client().execute(() -> { long epoch = generation; receivedPackets++; work(() -> { if (epoch == generation) CommunityPrivate.receive(payload); }); }));
        ClientPlayNetworking.registerGlobalReceiver(PhotoChunkPayload.ID, (payload, context) -> context.client().execute(() -> { long epoch = generation; work(() -> { if (epoch == generation) CommunityPhotos.receive(payload); }); }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
        // Sends at most one packet per tick; a packet from an older generation, or one polled
        // while no connection handler exists, is removed without being sent.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Outbound next = outbound.pollFirst();
            if (next != null && next.generation() == generation && client.method_1562() != null) {
                sentPackets++;
                next.send().run();
            }
            CommunityPrivate.tick();
        });
    }

    public static void connected(UUID worldId) {
        class_310 client = class_310.method_1551();
        UUID player = client.method_1548().method_44717();
        if (player == null) return;
        // The local form uses the absolute save folder; a remote one uses the address lowercased,
        // so addresses differing only in case map to the same scope.
        String connection = client.method_1558() == null
                ? "local:" + (client.method_1576() == null ? "" : client.method_1576().method_27050(class_5218.field_24188).toAbsolutePath())
                : client.method_1558().field_3761.toLowerCase(Locale.ROOT);
        // The legacy folder name mixes the connection into the digest, while HistoryScope.world is
        // given only the world id.
        String legacyScope = CommunityFiles.digest((connection + ":" + worldId).getBytes(StandardCharsets.UTF_8));
        // Cleared before the generation bump, so nothing treats the previous world's files as
        // ready.
        localReady = false;
        world = worldId;
        account = player;
        self = client.field_1724 == null ? player : client.field_1724.method_5667();
        scope = HistoryScope.world(worldId);
        // Pre-increment: epoch is the value that identifies this session.
        long epoch = ++generation;
        Path accountDir = client.field_1697.toPath().resolve("norlario/accounts").resolve(player.toString());
        historyRoot = accountDir.resolve("worlds").resolve(scope).resolve("history");
        // Normalized so that the parent checks in the task compare clean paths.
        Path worlds = accountDir.resolve("worlds").toAbsolutePath().normalize();
        Path current = worlds.resolve(scope);
        Path legacy = worlds.resolve(legacyScope);
        Path history = current.resolve("history");
        work(() -> {
            if (epoch != generation) return;
            // Both names must resolve to direct children of worlds. A name containing a separator
            // or ".." fails, and the resulting exception has no message, so it becomes
            // "storage_error".
            if (!current.getParent().equals(worlds) || !legacy.getParent().equals(worlds)) throw new SecurityException();
            // The legacy folder is renamed only when the current one does not exist yet, so
            // existing history is never overwritten.
            if (!Files.exists(current) && Files.isDirectory(legacy)) Files.move(legacy, current);
            Files.createDirectories(history);
            CommunityFiles.atomic(current.resolve("scope.json"), CommunityFiles.object("world", worldId.toString(), "connection", connection));
            CommunityPrivate.initialize(accountDir, epoch, history);
            // Ready is set only if no newer connect or reset happened while this task ran.
            if (epoch == generation) localReady = true;
        });
    }

    /**
     * Raising generation first makes every queued task and packet from the old session drop
     * itself. The private and photo resets run on the worker after the tasks already queued there.
     */
    public static void reset() {
        generation++;
        localReady = false;
        serverClockDifference = 0;
        outbound.clear();
        world = null;
        historyRoot = null;
        scope = "";
        unread = 0;
        CommunityGallery.captures = List.of();
        people.clear();
        data = new JsonObject();
        error = "";
        work(() -> { CommunityPrivate.reset(); CommunityPhotos.reset(); });
    }

    /** False when the queue was full and the task was not taken. */
    public static boolean work(CommunityTask task) {
        try {
            IO.execute(() -> {
                try {
                    task.run();
                } catch (Exception e) {
                    LoggerFactory.getLogger("NorlaRio").warn("Community action failed", e);
                    error = Set.of("disk_full", "invalid_image", "decoder_memory", "capture_changed",
                            "transfer_order", "offline", "not_verified", "transfer_busy", "identity_changed")
                            .contains(Objects.toString(e.getMessage(), ""))
                            ? e.getMessage() : "storage_error";
                }
            });
            return true;
        } catch (RejectedExecutionException e) {
            error = "busy";
            return false;
        }
    }

    /**
     * The epoch is checked when the packet is queued and again by the tick handler before sending;
     * the queue is capped at 128, and extra packets are dropped with "busy".
     */
    public static void network(long epoch, Runnable task) {
        class_310.method_1551().execute(() -> {
            if (epoch != generation) return;
            if (outbound.size() >= 128) {
                error = "busy";
                return;
            }
            outbound.addLast(new Outbound(epoch, task));
        });
    }

    public static void send(JsonObject q) {
        // Captured at call time, so a reset before the tick sends the packet cancels it.
        long epoch = generation;
        network(epoch, () -> {
            if (ClientPlayNetworking.canSend(CommunityPayload.ID)) {
                ClientPlayNetworking.send(new CommunityPayload(CommunityFiles.JSON.toJson(q)));
            } else {
                error = "offline";
            }
        });
    }

    public static volatile String latestRequest = "";

    /**
     * Each query gets a fresh request id, and only the data reply echoing the latest one replaces
     * data, so answers to older queries are ignored.
     */
    public static void query(JsonObject q) {
        latestRequest = UUID.randomUUID().toString();
        q.addProperty("request", latestRequest);
        send(q);
    }

    public static boolean online(UUID peer) {
        class_310 c = class_310.method_1551();
        return c.method_1562() != null && c.method_1562().method_2871(peer) != null;
    }

    public static JsonObject person(String id) {
        // Fallback for unknown ids, not stored in people: the name is the first 8 characters of
        // the id, or the whole id if it is shorter.
        return people.getOrDefault(id, CommunityFiles.object("id", id, "name", id.substring(0, Math.min(8, id.length())), "description", "", "followers", 0, "followingCount", 0, "followed", false));
    }

    public static String name(String id) {
        return CommunityFiles.str(person(id), "name");
    }

    private static void receive(JsonObject p) {
        switch (CommunityFiles.str(p, "op")) {
            case "data" -> {
                // The unread count, clock offset and people are updated by every data reply, even
                // one answering an older request.
                unread = CommunityFiles.number(p, "unread");
                serverClockDifference = CommunityFiles.number(p, "at") - System.currentTimeMillis();
                for (String key : List.of("people", "contextPeople")) if (p.has(key)) for (JsonElement e : p.getAsJsonArray(key)) { JsonObject row = e.getAsJsonObject(); people.put(CommunityFiles.str(row, "id"), row); }
                if (CommunityFiles.str(p, "request").equals(latestRequest)) data = p;
            }
            case "error" -> { error = CommunityFiles.str(p, "error"); CommunityPhotos.failed(); }
            case "offline" -> { error = "offline"; UUID peer = UUID.fromString(CommunityFiles.str(p, "peer")); work(() -> CommunityPrivate.offline(peer)); }
            case "photo_ack", "photo_ready", "photo_meta", "photo_cancelled" -> work(() -> CommunityPhotos.control(p));
            case "trade_event" -> {
                // The hand-off runs on the client thread right away, before the worker sees the
                // event.
                if (CommunityFiles.str(p, "state").equals("accepted")) PhoneAudio.handOff();
                long epoch = generation;
                work(() -> { if (epoch == generation) CommunityPrivate.tradeEvent(p); });
            }
            default -> {}
        }
    }

    public static void open(boolean trades) {
        // Cleared so the new screen does not show an error from earlier actions.
        error = "";
        class_310.method_1551().method_1507(new CommunityScreen(trades));
    }

    private record Outbound(long generation, Runnable send) {}
    /**
     * Unlike Runnable, this allows checked exceptions, which work catches and maps to error.
     */
    public interface CommunityTask { void run() throws Exception; }
}

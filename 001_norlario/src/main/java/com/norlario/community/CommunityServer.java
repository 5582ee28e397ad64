/*
 * Runs the server side of the community feature: it registers three payload types for both
 * directions, keeps one Service per running server, and wires lifecycle, connection, tick and
 * trade events to it. Each incoming packet is moved onto the server thread, charged against a
 * per-player budget, and then relayed, handed to the trade logic, or queued on the Service's
 * single io thread. Replies from any thread go through deliver, which sends them back on the
 * server thread. A Service exists from SERVER_STARTED until SERVER_STOPPED, and every handler does
 * nothing when none is found.
 */
package com.norlario.community;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class CommunityServer {
	/**
	 * Keyed by server instance; the trade-completion handler iterates every value rather than
	 * looking one up.
	 */
	private static final Map<MinecraftServer, Service> SERVICES = new ConcurrentHashMap<>();
	/**
	 * Per-player counters {current second, packets this second, bytes this second}, created on
	 * first packet and dropped on disconnect.
	 */
	private static final Map<UUID, long[]> BUDGET = new HashMap<>();

	private CommunityServer() {}

	/**
	 * Returns false when the first player's server has no Service; otherwise both UUIDs go to the
	 * trade logic.
	 */
	static boolean phonePair(class_3222 first, class_3222 second) {
		var service = SERVICES.get(first.method_5682());
		return service != null && service.trades.phonePair(first.method_5667(), second.method_5667());
	}

	public static void register() {
		PayloadTypeRegistry.playC2S().register(CommunityPayload.ID, CommunityPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(CommunityPayload.ID, CommunityPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(PrivateRelayPayload.ID, PrivateRelayPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(PrivateRelayPayload.ID, PrivateRelayPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(PhotoChunkPayload.ID, PhotoChunkPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(PhotoChunkPayload.ID, PhotoChunkPayload.CODEC);
		ServerLifecycleEvents.SERVER_STARTED.register(server -> SERVICES.put(server, new Service(server)));
		var retirePhoneTrades = class_2960.method_60655("norlario", "retire_phone_trades");
		// The custom phase is ordered before the default phase, so trades are retired before
		// default-phase stopping listeners run.
		ServerLifecycleEvents.SERVER_STOPPING.addPhaseOrdering(retirePhoneTrades, Event.DEFAULT_PHASE);
		ServerLifecycleEvents.SERVER_STOPPING.register(retirePhoneTrades, server -> {
			var service = SERVICES.get(server);
			if (service != null) service.trades.stopping();
		});
		// Removing before stop() means later lookups no longer find a Service that is shutting
		// down.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			var service = SERVICES.remove(server);
			if (service != null) service.stop();
		});
		// Name registration runs on the io thread, and any failure is reported to the joining
		// player.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			var service = SERVICES.get(server);
			if (service != null) service.work(handler.field_14140, () ->
					service.store().register(handler.field_14140.method_5667(), handler.field_14140.method_7334().getName()));
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			BUDGET.remove(handler.field_14140.method_5667());
			var service = SERVICES.get(server);
			if (service != null) {
				// A null player means errors from closing the upload are not sent to the player
				// who is leaving.
				service.work(null, () -> {
					var t = service.uploads.remove(handler.field_14140.method_5667());
					if (t != null) t.close();
				});
				service.trades.disconnect(handler.field_14140.method_5667());
			}
		});
		// Each receiver hops to the server thread first, so budget(), the player list and the
		// trade logic are only touched there.
		ServerPlayNetworking.registerGlobalReceiver(CommunityPayload.ID, (payload, context) ->
				context.server().execute(() -> request(context.player(), payload)));
		ServerPlayNetworking.registerGlobalReceiver(PhotoChunkPayload.ID, (payload, context) ->
				context.server().execute(() -> chunk(context.player(), payload)));
		ServerPlayNetworking.registerGlobalReceiver(PrivateRelayPayload.ID, (payload, context) ->
				context.server().execute(() -> relay(context.player(), payload)));
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			var service = SERVICES.get(server); if (service != null) service.trades.tick();
		});
		// No server is chosen here, so every registered Service is told about the completed trade.
		CobblemonEvents.TRADE_EVENT_POST.subscribe(event -> SERVICES.values().forEach(service ->
				service.trades.completed(event.getTradeParticipant1().getUuid(), event.getTradeParticipant2().getUuid())));
	}

	/**
	 * The window is one whole second of System.nanoTime(), and the counters reset when the second
	 * changes. The limit is 80 packets and 1,048,576 bytes per second: a 500,000-byte packet
	 * followed by a 600,000-byte one in the same second reaches 1,100,000 and fails. The packet
	 * count rises even on a rejected packet, and after the 80th packet the bytes are no longer
	 * added.
	 */
	private static boolean budget(class_3222 player, int bytes) {
		long second = System.nanoTime() / 1_000_000_000L;
		var counters = BUDGET.computeIfAbsent(player.method_5667(), __ -> new long[3]);
		if (counters[0] != second) { counters[0] = second; counters[1] = counters[2] = 0; }
		return ++counters[1] <= 80 && (counters[2] += bytes) <= 1_048_576;
	}

	/**
	 * Drops the packet silently when the budget is exceeded, kind is outside 0..3, or the peer is
	 * the sender. A missing or incapable recipient makes the sender get an "offline" reply
	 * instead.
	 */
	private static void relay(class_3222 sender, PrivateRelayPayload payload) {
		if (!budget(sender, payload.data().length) || payload.kind() < 0 || payload.kind() > 3
				|| payload.peer().equals(sender.method_5667())) return;
		var recipient = sender.method_5682().method_3760().method_14602(payload.peer());
		if (recipient != null && ServerPlayNetworking.canSend(recipient, PrivateRelayPayload.ID)) {
			// The server fills in the sender, so a payload cannot spoof its origin.
			ServerPlayNetworking.send(recipient, new PrivateRelayPayload(sender.method_5667(), payload.session(),
					payload.kind(), payload.data()));
		} else send(sender, CommunityFiles.object("op", "offline", "peer", payload.peer().toString()));
	}

	private static void request(class_3222 player, CommunityPayload payload) {
		// The budget is charged before the 16,384-character check, so oversized requests still use
		// up the allowance.
		if (!budget(player, payload.json().length()) || payload.json().length() > 16_384) return;
		try {
			var request = JsonParser.parseString(payload.json()).getAsJsonObject();
			Service service = SERVICES.get(player.method_5682());
			if (service == null) return;
			var op = CommunityFiles.str(request, "op");
			// Trade operations run synchronously on the server thread; every other operation goes
			// to the io thread.
			if (op.startsWith("trade_")) {
				service.trades.request(player, request); return;
			}
			// The online set is built here on the server thread, so the io task never reads the
			// player list.
			Set<String> online = new HashSet<>();
			for (var other : player.method_5682().method_3760().method_14571()) online.add(other.method_5667().toString());
			service.work(player, () -> {
				// Allows one active upload per player. The id must parse as a UUID and its
				// directory must not already exist, and the client is told to start at offset 0.
				if (op.equals("photo_begin")) {
					if (service.uploads.containsKey(player.method_5667())) throw new IOException("transfer_busy");
					var id = UUID.fromString(CommunityFiles.str(request, "id"));
					var dir = service.store().root().resolve("photos").resolve(id.toString());
					if (Files.exists(dir)) throw new IOException("invalid_request");
					var transfer = new PhotoTransfer(dir, id, CommunityFiles.number(request, "size"), CommunityFiles.str(request, "hash"));
					service.uploads.put(player.method_5667(), transfer);
					CommunityFiles.atomic(dir.resolve("owner.json"), CommunityFiles.object("owner", player.method_5667().toString()));
					send(player, CommunityFiles.object("op", "photo_ack", "id", id.toString(), "offset", 0));
				} else if (op.equals("photo_cancel")) {
					var t = service.uploads.remove(player.method_5667()); if (t != null) t.close();
					send(player, CommunityFiles.object("op", "photo_cancelled"));
				} else if (op.equals("photo_get")) {
					var id = CommunityFiles.id(CommunityFiles.str(request, "id"));
					if (!service.store().canReadPhoto(id, player.method_5667().toString())) throw new IOException("not_found");
					var original = CommunityFiles.str(request, "variant").equals("original");
					var transfer = UUID.fromString(CommunityFiles.str(request, "transfer"));
					var file = service.store().root().resolve("photos").resolve(id).resolve(original ? "original.png" : "thumbnail.png");
					long offset = CommunityFiles.number(request, "offset"), size = Files.size(file);
					// An offset equal to the size is rejected, so a zero-byte file cannot be
					// served at all.
					if (offset < 0 || offset >= size) throw new IOException("transfer_order");
					if (offset == 0) send(player, CommunityFiles.object("op", "photo_meta", "id", transfer.toString(),
							"photo", id, "variant", original ? "original" : "thumbnail", "size", size, "hash", CommunityFiles.digest(file)));
					var bytes = new byte[(int) Math.min(24 * 1024, size - offset)];
					try (var in = new RandomAccessFile(file.toFile(), "r")) { in.seek(offset); in.readFully(bytes); }
					deliver(player, new PhotoChunkPayload(transfer, offset, bytes));
				} else send(player, service.store().request(player.method_5667(), request, online));
			});
		} catch (Exception e) { error(player, "invalid_request"); }
	}

	private static void chunk(class_3222 player, PhotoChunkPayload packet) {
		if (!budget(player, packet.bytes().length)) return;
		var service = SERVICES.get(player.method_5682()); if (service == null) return;
		service.work(player, () -> {
			var t = service.uploads.get(player.method_5667());
			// A mismatched transfer id throws before the inner try, so another active upload is
			// left untouched.
			if (t == null || !t.id.equals(packet.transfer())) throw new IOException("transfer_order");
			try {
				if (t.expired()) throw new IOException("transfer_expired");
				t.append(packet.offset(), packet.bytes());
				if (t.complete()) {
					t.finish(); service.uploads.remove(player.method_5667());
					send(player, CommunityFiles.object("op", "photo_ready", "id", t.id.toString()));
				} else send(player, CommunityFiles.object("op", "photo_ack", "id", t.id.toString(), "offset", t.offset()));
			} catch (Exception e) { service.uploads.remove(player.method_5667()); t.close(); throw e; }
		});
	}

	/**
	 * Safe to call from the io thread, because deliver re-queues the actual send on the server
	 * thread.
	 */
	static void send(class_3222 player, JsonObject response) {
		deliver(player, new CommunityPayload(CommunityFiles.JSON.toJson(response)));
	}
	static void error(class_3222 player, String key) {
		send(player, CommunityFiles.object("op", "error", "error", key));
	}
	private static void deliver(class_3222 player, class_8710 packet) {
		// Sends on the server thread, and only while this player is still the online one.
		var server = player.method_5682();
		if (server != null) server.execute(() -> { if (server.method_3760().method_14602(player.method_5667()) == player) ServerPlayNetworking.send(player, packet); });
	}

	/**
	 * Like Runnable, but allows checked exceptions, which work() turns into error replies.
	 */
	interface Work { void run() throws Exception; }
	static final class Service {
		final MinecraftServer server;
		final CommunityTrades trades;
		/**
		 * One worker runs tasks in submission order, with up to 64 more waiting. Any further
		 * submission is rejected and answered with "busy". The daemon thread does not keep the JVM
		 * alive.
		 */
		final ThreadPoolExecutor io = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
				new ArrayBlockingQueue<>(64), r -> { var t = new Thread(r, "NorlaRio public storage"); t.setDaemon(true); return t; });
		final Map<UUID, PhotoTransfer> uploads = new HashMap<>();
		private CommunityStore store;
		Service(MinecraftServer server) { this.server = server; trades = new CommunityTrades(this); }
		/**
		 * Created on first use under the path from server.method_27050 and then reused. If
		 * construction throws, the field stays null and the next call tries again.
		 */
		CommunityStore store() throws IOException {
			if (store == null) store = new CommunityStore(server.method_27050(class_5218.field_24188).resolve("norlario/community"));
			return store;
		}
		void work(class_3222 player, Work task) {
			try { io.execute(() -> {
				try { task.run(); } catch (Exception ex) {
					// Listed IOException messages are passed through as keys, and an
					// IllegalArgumentException sends its own message or "invalid_request".
					// Anything else becomes "storage_error". For example, a bad UUID string fails
					// in UUID.fromString and sends that exception's message.
					if (player != null) error(player, ex instanceof IOException && Set.of("disk_full", "invalid_image", "decoder_memory", "transfer_busy", "not_found", "transfer_order", "transfer_expired", "photo_incomplete").contains(ex.getMessage()) ? ex.getMessage() : ex instanceof IllegalArgumentException ? Objects.toString(ex.getMessage(), "invalid_request") : "storage_error");
				}
			}); } catch (RejectedExecutionException e) { if (player != null) error(player, "busy"); }
		}
		void stop() {
			// Waits up to 10 seconds for queued tasks before forcing shutdown. Uploads are closed
			// afterwards so that no completed task is still using them.
			io.shutdown(); try { if (!io.awaitTermination(10, TimeUnit.SECONDS)) io.shutdownNow(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			uploads.values().forEach(t -> { try { t.close(); } catch (IOException ignored) {} });
			trades.clear();
		}
	}
}

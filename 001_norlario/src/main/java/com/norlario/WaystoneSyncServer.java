/*
 * Registers the waystone payload types and answers each client request on the server thread with
 * the player's activated waystones. Requests are throttled per player UUID, and each reply is
 * split into pages that share a fresh snapshot UUID. The throttle map is pruned on disconnect and
 * cleared when the server stops.
 */
package com.norlario;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class WaystoneSyncServer {
	/**
	 * Last request time in System.nanoTime units, keyed by player UUID.
	 */
	private static final Map<UUID, Long> requested = new HashMap<>();

	private WaystoneSyncServer() {}

	public static void register() {
		PayloadTypeRegistry.playC2S().register(WaystoneSyncPayload.Request.ID, WaystoneSyncPayload.Request.CODEC);
		PayloadTypeRegistry.playS2C().register(WaystoneSyncPayload.ID, WaystoneSyncPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(WaystoneSyncPayload.Request.ID, (packet, context) -> context.server().execute(() -> {
			class_3222 player = context.player();
			long now = System.nanoTime();
			// Ignore requests arriving within 200 ms of the previous one
			Long last = requested.get(player.method_5667());
			// 200_000_000 ns is 200 ms. A request 150 ms after the previous one is dropped and
			// does not reset the timestamp.
			if (last != null && now - last < 200_000_000L) return;
			requested.put(player.method_5667(), now);
			List<WaystoneSyncPayload.Entry> list = WaystoneAccess.activatedBy(player);
			UUID snapshot = UUID.randomUUID();
			// An empty list still gets one page marked last, so the client always receives a
			// terminator.
			if (list.isEmpty()) {
				ServerPlayNetworking.send(player, new WaystoneSyncPayload(snapshot, true, List.of()));
				return;
			}
			for (int i = 0; i < list.size(); i += WaystoneSyncPayload.PAGE_SIZE) {
				int end = Math.min(list.size(), i + WaystoneSyncPayload.PAGE_SIZE);
				// With 300 entries the pages cover 0–128, 128–256 and 256–300, and only the third
				// has end equal to the size, so only it is marked last.
				ServerPlayNetworking.send(player, new WaystoneSyncPayload(snapshot, end == list.size(), list.subList(i, end)));
			}
		}));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> requested.remove(handler.field_14140.method_5667()));
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> requested.clear());
	}
}

/*
 * Fetches the server's waystone list and publishes it to WaystoneMarkers. tick sends a Request at
 * most every two seconds while a player exists and sending is possible; opened forces an immediate
 * send. Replies carry a snapshot id and a last flag: entries collect in pending until the last
 * packet of a snapshot arrives, and only then replace all markers. reset bumps generation so
 * packets that were already queued before it are dropped.
 */
package com.norlario.client;

import com.norlario.WaystoneSyncPayload;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

final class WaystoneSyncClient {
    private static final Map<UUID, WaystoneMarkers.Marker> pending = new LinkedHashMap<>();
    /**
     * snapshot is the id of the batch being assembled, generation counts resets, and nextRequest
     * is a System.nanoTime deadline where 0 means send on the next tick.
     */
    private static UUID snapshot; private static int generation; private static long nextRequest;
    private WaystoneSyncClient() {}

    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(WaystoneSyncPayload.ID, (packet, context) -> {
            // generation is read when the packet arrives, before the executor hop, so a reset in
            // between makes the queued task return early.
            int epoch = generation;
            context.client().execute(() -> {
                if (epoch != generation) return; // A reset since receipt invalidates this packet.
                // A new snapshot id discards any partial entries from an earlier one, and entries
                // with a repeated id within a snapshot overwrite earlier ones.
                if (!packet.snapshot().equals(snapshot)) { snapshot = packet.snapshot(); pending.clear(); }
                for (WaystoneSyncPayload.Entry entry : packet.entries())
                    pending.put(entry.id(), new WaystoneMarkers.Marker(entry.id(),
                            class_2960.method_60655("waystones", "waystone"), entry.dimension(),
                            entry.pos(), entry.name().isBlank()
                            ? class_2561.method_43471("waystones.untitled_waystone")
                            : class_2561.method_43470(entry.name())));
                if (packet.last()) { WaystoneMarkers.replaceAll(List.copyOf(pending.values())); pending.clear(); }
            });
        });
    }

    static void requestSoon() {
        // Only moves the deadline earlier, to at most 0.3 seconds from now; a deadline of 0 stays
        // 0, which means send on the next tick.
        nextRequest = Math.min(nextRequest, System.nanoTime() + 300_000_000L);
    }

    static void opened() { nextRequest = 0L; tick(); }

    static void tick() {
        class_310 client = class_310.method_1551();
        // Requests at most once every two seconds while a local player exists.
        long now = System.nanoTime();
        // now - nextRequest < 0 compares nanoTime values by their difference, which stays correct
        // when the counter wraps.
        if (client.field_1724 == null || nextRequest != 0L && now - nextRequest < 0L
                || !ClientPlayNetworking.canSend(WaystoneSyncPayload.Request.ID)) return;
        nextRequest = now + 2_000_000_000L;
        ClientPlayNetworking.send(new WaystoneSyncPayload.Request());
    }

    static void reset() {
        // Besides invalidating queued packets, reset clears the published markers and allows an
        // immediate new request.
        generation++; snapshot = null; pending.clear(); nextRequest = 0L; WaystoneMarkers.clear();
    }
}

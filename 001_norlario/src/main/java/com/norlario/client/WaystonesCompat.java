package com.norlario.client;

import java.util.function.Consumer;

import org.slf4j.LoggerFactory;

/**
 * Listens to the optional Waystones mod through reflection, so the markers refresh soon after a
 * waystone is activated, renamed or removed. Any API mismatch leaves the regular polling alone.
 */
final class WaystonesCompat {
    private static final String[] EVENTS = {"WaystoneActivatedEvent", "WaystonesListReceivedEvent",
            "WaystoneUpdateReceivedEvent", "WaystoneRemoveReceivedEvent"};

    private WaystonesCompat() {}

    static void register() {
        try {
            Object events = Class.forName("net.blay09.mods.balm.api.Balm").getMethod("getEvents").invoke(null);
            Consumer<Object> refresh = event -> WaystoneSyncClient.requestSoon();
            for (String name : EVENTS) {
                Class<?> type;
                try {
                    type = Class.forName("net.blay09.mods.waystones.api.event." + name);
                } catch (ClassNotFoundException absent) {
                    continue;
                }
                events.getClass().getMethod("onEvent", Class.class, Consumer.class).invoke(events, type, refresh);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            LoggerFactory.getLogger("norlario").info("Waystones events unavailable; markers refresh by polling: {}", e.toString());
        }
    }
}

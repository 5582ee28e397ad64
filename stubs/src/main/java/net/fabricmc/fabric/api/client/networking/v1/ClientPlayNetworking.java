// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers and sending to the server. Sending goes
// to connection (the game stand-in's hook, set while in a world); the game calls receive to dispatch a decoded payload.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    /** The client's connection to its server while in a world, null otherwise; set by the game stand-in. */
    public static volatile PacketSender connection;
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when the channel already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_2960 channel) {
        PacketSender current = connection;
        return current != null && current.canSend(channel);
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return canSend(type.comp_2242());
    }

    public static void send(class_8710 payload) {
        PacketSender current = connection;
        if (current == null) throw new IllegalStateException("Cannot send packets when not in game!");
        current.sendPacket(payload);
    }

    /** Whether a receiver is registered for the channel (what a server may send here). */
    public static boolean hasReceiver(class_2960 channel) {
        return RECEIVERS.containsKey(channel);
    }

    /** The channels with a receiver (what the game tells the server it may send). */
    public static java.util.Set<class_2960> channels() {
        return java.util.Set.copyOf(RECEIVERS.keySet());
    }

    /** Runs the receiver of the payload's channel; false when there is none. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_8710 payload, Context context) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) return false;
        handler.receive(payload, context);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}

// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers and sending to a player. Sending goes
// to the player's connection in CONNECTIONS (the game stand-in's hook); the game calls receive to dispatch a decoded
// payload on the server thread.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    /** Each joined player's connection; the game stand-in puts it on join and removes it on leave. */
    public static final Map<class_3222, PacketSender> CONNECTIONS = new ConcurrentHashMap<>();
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** False when the channel already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        PacketSender connection = CONNECTIONS.get(player);
        return connection != null && connection.canSend(type.comp_2242());
    }

    /** Dropped when the player has no connection (left), as the game drops packets to a closed connection. */
    public static void send(class_3222 player, class_8710 payload) {
        PacketSender connection = CONNECTIONS.get(player);
        if (connection != null) connection.sendPacket(payload);
    }

    /** Whether a receiver is registered for the channel (what a client may send here). */
    public static boolean hasReceiver(class_2960 channel) {
        return RECEIVERS.containsKey(channel);
    }

    /** The channels with a receiver (what the game tells the client it may send). */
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

    public record Context(MinecraftServer server, class_3222 player) {
    }
}

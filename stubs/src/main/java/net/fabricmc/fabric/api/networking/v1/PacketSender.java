// Stand-in for Fabric API's PacketSender: one end of a play connection. This is the hook the game stand-in fills: it
// implements it (in-process queue or socket; payloads encoded and decoded through PayloadTypeRegistry) and sets it in
// ClientPlayNetworking.connection and ServerPlayNetworking.CONNECTIONS.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2960;
import net.minecraft.class_8710;

public interface PacketSender {
    /** Hands the payload to the other side. */
    void sendPacket(class_8710 payload);

    /** Whether the other side takes payloads on this channel (has a receiver for it). */
    boolean canSend(class_2960 channel);
}

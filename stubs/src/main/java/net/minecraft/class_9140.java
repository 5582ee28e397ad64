// Stand-in for Minecraft's PacketDecoder (intermediary class_9140): reads a value from a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9140<I, T> {
    T decode(I buf);
}

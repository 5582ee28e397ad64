// Stand-in for Minecraft's PacketCodec (intermediary class_9139): encodes and decodes a value through a buffer.
package net.minecraft;

public interface class_9139<B, V> extends class_9140<B, V>, class_9142<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** A codec that writes nothing and always reads {@code value}. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56437((buf, v) -> {}, buf -> value);
    }

    static <B, V> class_9139<B, V> method_56437(class_9142<B, V> encoder, class_9140<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }
}

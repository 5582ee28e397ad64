// Stand-in for Fabric API's PayloadTypeRegistry: the payload codecs by channel, one registry per direction. The game
// stand-in encodes outgoing payloads and decodes incoming ones with encode/decode.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_9129> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        codecs.put(id.comp_2242(), codec);
    }

    /** Writes the payload with the codec registered for its channel. */
    @SuppressWarnings("unchecked")
    public void encode(B buf, class_8710 payload) {
        ((class_9139<? super B, class_8710>) codecs.get(payload.method_56479().comp_2242())).encode(buf, payload);
    }

    /** Reads a payload of the channel with its registered codec. */
    public class_8710 decode(class_2960 channel, B buf) {
        return codecs.get(channel).decode(buf);
    }
}

/*
 * Network record for a relayed private frame, tagged with a peer UUID, a session UUID and a kind.
 * ID is built from norlario and private_relay. CODEC writes the fields in the same order decode
 * reads them.
 */
package com.norlario.community;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PrivateRelayPayload(UUID peer, UUID session, int kind, byte[] data)
    implements class_8710 {
    public static final class_8710.class_9154<PrivateRelayPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("norlario", "private_relay"));
    public static final class_9139<class_9129, PrivateRelayPayload> CODEC =
        new class_9139<>() {
            @Override public PrivateRelayPayload decode(class_9129 buf) {
                // kind is read as an unsigned byte, so it decodes to 0 to 255. The 25_000 passed
                // to method_10803 is above 24_592, the largest frame PrivateChannel.encrypt
                // returns.
                return new PrivateRelayPayload(buf.method_10790(), buf.method_10790(),
                    buf.readUnsignedByte(), buf.method_10803(25_000));
            }
            @Override public void encode(class_9129 buf, PrivateRelayPayload value) {
                buf.method_10797(value.peer); buf.method_10797(value.session);
                buf.method_52997(value.kind); buf.method_10813(value.data);
            }
        };
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

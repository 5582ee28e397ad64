/*
 * Network record for one chunk of a photo upload: the transfer UUID, the byte offset and the chunk
 * bytes. ID is built from norlario and public_photo. CODEC's encode writes the three fields in the
 * order decode reads them, which the two must keep.
 */
package com.norlario.community;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PhotoChunkPayload(UUID transfer, long offset, byte[] bytes) implements class_8710 {
    public static final class_8710.class_9154<PhotoChunkPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("norlario", "public_photo"));
    public static final class_9139<class_9129, PhotoChunkPayload> CODEC =
        new class_9139<>() {
            @Override
            public PhotoChunkPayload decode(class_9129 buf) {
                // The 24_576 passed to method_10803 equals the largest chunk PhotoTransfer.append
                // accepts.
                return new PhotoChunkPayload(buf.method_10790(), buf.readLong(),
                    buf.method_10803(24_576));
            }

            @Override
            public void encode(class_9129 buf, PhotoChunkPayload value) {
                buf.method_10797(value.transfer); buf.method_52974(value.offset);
                buf.method_10813(value.bytes);
            }
        };
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

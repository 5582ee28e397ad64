/*
 * Carries a client's scan request: an entity id to look up in the player's world and a zoom value,
 * written and read in the same order.
 */
package com.norlario;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ScanRequestPayload(int entityId, int zoom) implements class_8710 {

    public static final class_8710.class_9154<ScanRequestPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("norlario", "scan_request"));

    public static final class_9139<class_9129, ScanRequestPayload> CODEC =
            new class_9139<>() {
        @Override
        public ScanRequestPayload decode(class_9129 buffer) {
            // zoom is not bounded here; ScanData clamps it to 0–4 before using it.
            return new ScanRequestPayload(buffer.method_10816(), buffer.method_10816());
        }

        @Override
        public void encode(class_9129 buffer, ScanRequestPayload payload) {
            buffer.method_10804(payload.entityId);
            buffer.method_10804(payload.zoom);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

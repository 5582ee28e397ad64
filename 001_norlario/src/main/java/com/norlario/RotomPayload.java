package com.norlario;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RotomPayload(int action) implements class_8710 {

    /**
     * Codes are shared by both directions and must match on each side. The server only sends
     * OPEN_BOOT, OPEN_MENU and OPEN_MAP; the rest go to NorlaRio.act, which ignores unknown
     * values.
     */
    public static final int OPEN_BOOT = 0;
    public static final int OPEN_MENU = 1;
    public static final int COMPLETE_BOOT = 2;
    public static final int HEAL = 3;
    public static final int PC = 4;
    public static final int MAP = 5;
    public static final int OPEN_MAP = 6;
    public static final int POKEDEX = 7;
    public static final int SCAN_START = 8;
    public static final int SCAN_STOP = 9;

    public static final class_8710.class_9154<RotomPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("norlario", "action"));

    public static final class_9139<class_9129, RotomPayload> CODEC =
            new class_9139<>() {
        @Override
        public RotomPayload decode(class_9129 buffer) {
            return new RotomPayload(buffer.method_10816());
        }
        @Override
        public void encode(class_9129 buffer, RotomPayload value) {
            buffer.method_10804(value.action);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

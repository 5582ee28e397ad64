/*
 * Carries one scan result from server to client: the entity UUID, level, size name, wild flag and
 * six IVs, which are -1 when the Pokémon is not wild. encode writes the fields in record order and
 * decode reads them back in exactly that order, so a change to either side must be made to both.
 */
package com.norlario;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ScanDetailsPayload(
        UUID entityUuid, int level, String size, boolean wild, int hp, int attack,
        int defense, int specialAttack, int specialDefense, int speed)
        implements class_8710 {

    public static final class_8710.class_9154<ScanDetailsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("norlario", "scan_details"));

    public static final class_9139<class_9129, ScanDetailsPayload> CODEC =
            new class_9139<>() {
        @Override
        public ScanDetailsPayload decode(class_9129 buffer) {
            // The 16 passed when reading the size must stay equal to the 16 used when writing it.
            return new ScanDetailsPayload(buffer.method_10790(), buffer.method_10816(),
                    buffer.method_10800(16), buffer.readBoolean(),
                    buffer.readInt(), buffer.readInt(), buffer.readInt(),
                    buffer.readInt(), buffer.readInt(), buffer.readInt());
        }

        @Override
        public void encode(class_9129 buffer, ScanDetailsPayload payload) {
            buffer.method_10797(payload.entityUuid);
            buffer.method_10804(payload.level);
            buffer.method_10788(payload.size, 16);
            buffer.method_52964(payload.wild);
            buffer.method_53002(payload.hp);
            buffer.method_53002(payload.attack);
            buffer.method_53002(payload.defense);
            buffer.method_53002(payload.specialAttack);
            buffer.method_53002(payload.specialDefense);
            buffer.method_53002(payload.speed);
        }
    };

    /**
     * Builds a new array on each call, ordered hp, attack, defense, specialAttack, specialDefense,
     * speed.
     */
    public int[] ivs() {
        return new int[] { hp, attack, defense, specialAttack, specialDefense, speed };
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

// Stand-in for Cobblemon's CobblemonSounds: the sound events the phone plays.
package com.cobblemon.mod.common;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

public final class CobblemonSounds {
    public static final class_3414 POKEDEX_OPEN = sound("item.pokedex.open");
    public static final class_3414 POKEDEX_CLICK = sound("item.pokedex.click");
    public static final class_3414 HEALING_MACHINE_ACTIVE = sound("block.healing_machine.active");
    public static final class_3414 PC_ON = sound("block.pc.on");

    private CobblemonSounds() {}

    /**
     * Builds the sound event without registering it, unlike Cobblemon, which registers its sounds.
     */
    private static class_3414 sound(String path) {
        return class_3414.method_47908(class_2960.method_60655("cobblemon", path));
    }
}

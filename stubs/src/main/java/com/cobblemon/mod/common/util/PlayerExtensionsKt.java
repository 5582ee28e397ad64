// Stand-in for Cobblemon's PlayerExtensionsKt (Kotlin file class): isUsingPokedex, which Cobblemon answers by the player using a Pokédex item.
package com.cobblemon.mod.common.util;

import net.minecraft.class_1657;

public final class PlayerExtensionsKt {
    private PlayerExtensionsKt() {}

    /** The stand-in has no Pokédex item, so no player uses one; PokedexPhoneMixin adds the phone. */
    public static boolean isUsingPokedex(class_1657 player) {
        return false;
    }
}

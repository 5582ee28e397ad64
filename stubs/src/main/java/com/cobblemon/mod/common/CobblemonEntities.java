// Stand-in for Cobblemon's CobblemonEntities: the Pokémon entity type (cobblemon:pokemon), one block wide and high.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1299;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonEntities {
    public static final class_1299<PokemonEntity> POKEMON = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("cobblemon", "pokemon"), new class_1299<>(1F, 1F, 0.85F));

    private CobblemonEntities() {}
}

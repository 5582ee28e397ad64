// Stand-in for Cobblemon's RenderablePokemon: what a Pokémon model is drawn from (species, aspects, held item); drawing is inert here.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.class_1799;

public class RenderablePokemon {
    public RenderablePokemon(Species species, Set<String> aspects, class_1799 heldItem) {
    }
}

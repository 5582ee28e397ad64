// Stand-in for Cobblemon's PokemonEntity: a Pokémon in the world (a mob), carrying its Pokemon; what it exposes is that Pokémon's species, form and aspects,
// and its name is its species' name.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Set;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class PokemonEntity extends class_1308 implements ScannableEntity {
    private final Pokemon pokemon;

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(CobblemonEntities.POKEMON, world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    @Override
    public class_2561 method_5477() {
        return pokemon.getSpecies().getTranslatedName();
    }

    public Species getExposedSpecies() {
        return pokemon.getSpecies();
    }

    public FormData getExposedForm() {
        return pokemon.getForm();
    }

    public Set<String> getExposedAspects() {
        return pokemon.getAspects();
    }

    @Override
    public class_1309 resolveEntityScan() {
        return this;
    }
}

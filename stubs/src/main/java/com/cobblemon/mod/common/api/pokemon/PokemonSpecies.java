// Stand-in for Cobblemon's PokemonSpecies: the species registry, here a few species with their base HP and forms.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The species are fixed to the six in the static block, unlike Cobblemon, which loads them from
 * data-pack species files.
 */
public final class PokemonSpecies {
    private static final Map<String, Species> SPECIES = new LinkedHashMap<>();

    static {
        register(new Species("bulbasaur", 1, 45, List.of(new FormData("Normal", List.of()))));
        register(new Species("charmander", 4, 39, List.of(new FormData("Normal", List.of()))));
        register(new Species("squirtle", 7, 44, List.of(new FormData("Normal", List.of()))));
        register(new Species("pikachu", 25, 35, List.of(new FormData("Normal", List.of()))));
        register(new Species("vulpix", 37, 38, List.of(new FormData("Normal", List.of()),
                new FormData("Alola", List.of("alolan")))));
        register(new Species("eevee", 133, 55, List.of(new FormData("Normal", List.of()))));
    }

    private PokemonSpecies() {}

    private static void register(Species species) {
        SPECIES.put(species.getName(), species);
    }

    public static Collection<Species> getSpecies() {
        return SPECIES.values();
    }

    public static Species getByName(String name) {
        return SPECIES.get(name);
    }
}

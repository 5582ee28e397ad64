// Stand-in for Cobblemon's PokedexLearnedInformation: what a scan would newly teach the Pokédex.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexLearnedInformation {
    NONE, SPECIES
}

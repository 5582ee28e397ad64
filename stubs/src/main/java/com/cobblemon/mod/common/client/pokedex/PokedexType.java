// Stand-in for Cobblemon's PokedexType: the Pokédex colour variant.
package com.cobblemon.mod.common.client.pokedex;

public enum PokedexType {
    RED
}

// Stand-in for Cobblemon's ServerConfirmedRegisterPacket: the server's confirmation that a scanned species was registered in the Pokédex.
package com.cobblemon.mod.common.net.messages.client.pokedex;

import com.cobblemon.mod.common.api.pokedex.PokedexLearnedInformation;

import net.minecraft.class_2960;

public class ServerConfirmedRegisterPacket {
    private final class_2960 species;
    private final PokedexLearnedInformation newInformation;

    public ServerConfirmedRegisterPacket(class_2960 species, PokedexLearnedInformation newInformation) {
        this.species = species;
        this.newInformation = newInformation;
    }

    public class_2960 getSpecies() {
        return species;
    }

    public PokedexLearnedInformation getNewInformation() {
        return newInformation;
    }
}

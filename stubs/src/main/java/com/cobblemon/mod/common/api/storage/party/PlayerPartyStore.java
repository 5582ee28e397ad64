// Stand-in for Cobblemon's PlayerPartyStore: a player's party of up to six Pokémon.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final UUID playerUUID;
    private final List<Pokemon> slots = new ArrayList<>();

    public PlayerPartyStore(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    /** Adds the Pokémon to the party, which makes the player its owner; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        if (slots.size() >= 6) {
            return false;
        }
        pokemon.setOwnerUUID(playerUUID);
        return slots.add(pokemon);
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return slots.iterator();
    }

    /** Restores every party member's HP. */
    public void heal() {
        for (Pokemon pokemon : slots) {
            pokemon.heal();
        }
    }
}

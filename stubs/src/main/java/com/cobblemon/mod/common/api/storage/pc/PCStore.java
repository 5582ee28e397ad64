// Stand-in for Cobblemon's PCStore: a player's PC, the Pokémon kept outside the party.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PCStore implements Iterable<Pokemon> {
    private final UUID uuid;
    private final List<Pokemon> pokemon = new ArrayList<>();

    public PCStore(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Has no capacity limit here, unlike Cobblemon's boxed PC, which returns false when full.
     */
    public boolean add(Pokemon added) {
        added.setOwnerUUID(uuid);
        return pokemon.add(added);
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return pokemon.iterator();
    }
}

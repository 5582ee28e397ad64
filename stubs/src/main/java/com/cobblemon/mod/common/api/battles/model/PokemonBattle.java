// Stand-in for Cobblemon's PokemonBattle: a battle and the players taking part in it.
package com.cobblemon.mod.common.api.battles.model;

import java.util.Set;
import java.util.UUID;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final Set<UUID> playerUUIDs;

    public PokemonBattle(Set<UUID> playerUUIDs) {
        this.playerUUIDs = Set.copyOf(playerUUIDs);
    }

    public UUID getBattleId() {
        return battleId;
    }

    public Set<UUID> getPlayerUUIDs() {
        return playerUUIDs;
    }
}

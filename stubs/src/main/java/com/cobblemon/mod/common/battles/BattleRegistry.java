// Stand-in for Cobblemon's BattleRegistry: the battles in progress, found by a participating player.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {}

    /** Starts a battle with the given players in it (a wild battle when there is one player). */
    public static PokemonBattle startBattle(Set<UUID> players) {
        PokemonBattle battle = new PokemonBattle(players);
        BATTLES.put(battle.getBattleId(), battle);
        return battle;
    }

    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        for (PokemonBattle battle : BATTLES.values()) {
            if (battle.getPlayerUUIDs().contains(player.method_5667())) {
                return battle;
            }
        }
        return null;
    }
}

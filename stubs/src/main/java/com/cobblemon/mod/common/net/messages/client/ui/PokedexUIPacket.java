// Stand-in for Cobblemon's PokedexUIPacket: opens Cobblemon's Pokédex screen on the client; here sending only logs it.
package com.cobblemon.mod.common.net.messages.client.ui;

import com.cobblemon.mod.common.client.pokedex.PokedexType;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.slf4j.LoggerFactory;

public class PokedexUIPacket {
    private final PokedexType type;
    private final class_2960 initSpecies;

    public PokedexUIPacket(PokedexType type, class_2960 initSpecies, class_2338 blockPos) {
        this.type = type;
        this.initSpecies = initSpecies;
    }

    public void sendToPlayer(class_3222 player) {
        LoggerFactory.getLogger("Cobblemon").info("PokedexUIPacket({}, {}) sent to {}", type, initSpecies, player.method_5667());
    }
}

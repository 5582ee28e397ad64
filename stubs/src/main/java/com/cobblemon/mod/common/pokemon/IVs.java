// Stand-in for Cobblemon's IVs: a Pokémon's individual values, 0-31 per stat, random when created.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class IVs {
    public static final int MAX_VALUE = 31;

    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public static IVs createRandomIVs() {
        IVs ivs = new IVs();
        for (Stats stat : Stats.values()) {
            ivs.set(stat, ThreadLocalRandom.current().nextInt(MAX_VALUE + 1));
        }
        return ivs;
    }

    public int getOrDefault(Stats stat) {
        return values.getOrDefault(stat, 0);
    }

    public void set(Stats stat, int value) {
        values.put(stat, value);
    }
}

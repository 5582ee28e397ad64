// Stand-in for the size category Cobblemon's scanner reports for a Pokémon (its name goes into the phone's scan details).
package com.cobblemon.mod.common.pokemon;

public enum SizeCategory {
    TINY, SMALL, AVERAGE, LARGE, HUGE
}

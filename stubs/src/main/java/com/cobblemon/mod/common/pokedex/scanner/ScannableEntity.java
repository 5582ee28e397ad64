// Stand-in for Cobblemon's ScannableEntity: an entity the Pokédex scanner can focus on.
package com.cobblemon.mod.common.pokedex.scanner;

import net.minecraft.class_1309;

public interface ScannableEntity {
    class_1309 resolveEntityScan();
}

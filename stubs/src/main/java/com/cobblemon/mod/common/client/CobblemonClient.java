// Stand-in for Cobblemon's CobblemonClient: the client object holding the Pokédex scanner's usage context.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final PokedexUsageContext pokedexUsageContext = new PokedexUsageContext();

    private CobblemonClient() {}

    public PokedexUsageContext getPokedexUsageContext() {
        return pokedexUsageContext;
    }
}

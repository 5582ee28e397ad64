// Stand-in for Cobblemon's CobblemonEvents: the events the mods subscribe to.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.pokemon.TradeCompletedEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

public final class CobblemonEvents {
    /** Fired after an active trade completes. */
    public static final EventObservable<TradeCompletedEvent> TRADE_EVENT_POST = new EventObservable<>();

    private CobblemonEvents() {}
}

// Stand-in for Cobblemon's ActiveTrade: an open trade between two players; performing it ends it and fires TRADE_EVENT_POST.
package com.cobblemon.mod.common.trade;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.TradeCompletedEvent;

import java.util.UUID;

public class ActiveTrade {
    private final TradeParticipant player1;
    private final TradeParticipant player2;

    public ActiveTrade(TradeParticipant player1, TradeParticipant player2) {
        this.player1 = player1;
        this.player2 = player2;
    }

    public TradeParticipant getTradeParticipant(UUID playerId) {
        if (player1.getUuid().equals(playerId)) {
            return player1;
        }
        if (player2.getUuid().equals(playerId)) {
            return player2;
        }
        return null;
    }

    public void performTrade() {
        TradeManager.INSTANCE.endTrade(this);
        // Unlike Cobblemon, which swaps the offered Pokémon between the two players, this stub
        // moves no Pokémon.
        CobblemonEvents.TRADE_EVENT_POST.emit(new TradeCompletedEvent(player1, player2));
    }

    public void cancelTrade() {
        TradeManager.INSTANCE.endTrade(this);
    }
}

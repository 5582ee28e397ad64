// Stand-in for Cobblemon's TradeCompletedEvent: the two sides of a finished trade.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.trade.TradeParticipant;

public class TradeCompletedEvent {
    private final TradeParticipant tradeParticipant1;
    private final TradeParticipant tradeParticipant2;

    public TradeCompletedEvent(TradeParticipant tradeParticipant1, TradeParticipant tradeParticipant2) {
        this.tradeParticipant1 = tradeParticipant1;
        this.tradeParticipant2 = tradeParticipant2;
    }

    public TradeParticipant getTradeParticipant1() {
        return tradeParticipant1;
    }

    public TradeParticipant getTradeParticipant2() {
        return tradeParticipant2;
    }
}

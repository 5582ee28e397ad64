// Stand-in for Cobblemon's TradeParticipant: one player's side of a trade.
package com.cobblemon.mod.common.trade;

import java.util.UUID;

public class TradeParticipant {
    private final UUID uuid;

    public TradeParticipant(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}

// Stand-in for Cobblemon's TradeManager: pending trade requests and active trades; sending and accepting a request consult isValidInteraction.
package com.cobblemon.mod.common.trade;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TradeManager {
    public static final TradeManager INSTANCE = new TradeManager();
    /** How far apart, in blocks, two players may be to trade. */
    public static final float MAX_TRADE_DISTANCE = 10F;
    private static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon");

    private final List<TradeRequest> requests = new ArrayList<>();
    private final List<ActiveTrade> activeTrades = new ArrayList<>();

    private TradeManager() {}

    /** A request from sender to receiver, expiring after the given seconds. */
    public static class TradeRequest {
        private final UUID requestID = UUID.randomUUID();
        private final class_3222 sender;
        private final class_3222 receiver;
        private final long expiresAt;

        public TradeRequest(class_3222 sender, class_3222 receiver, int expiry) {
            this.sender = sender;
            this.receiver = receiver;
            this.expiresAt = System.currentTimeMillis() + expiry * 1000L;
        }

        public UUID getRequestID() {
            return requestID;
        }

        public class_3222 getSender() {
            return sender;
        }

        public class_3222 getReceiver() {
            return receiver;
        }

        public UUID getSenderID() {
            return sender.method_5667();
        }

        public UUID getReceiverID() {
            return receiver.method_5667();
        }

        boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    /** Both players in the same world and within MAX_TRADE_DISTANCE of each other. */
    public boolean isValidInteraction(class_3222 player, class_3222 otherPlayer) {
        return player.method_37908() == otherPlayer.method_37908() && player.method_5739(otherPlayer) <= MAX_TRADE_DISTANCE;
    }

    public boolean isBusy(class_3222 player) {
        return getActiveTrade(player.method_5667()) != null;
    }

    public ActiveTrade getActiveTrade(UUID playerId) {
        for (ActiveTrade trade : activeTrades) {
            if (trade.getTradeParticipant(playerId) != null) {
                return trade;
            }
        }
        return null;
    }

    public List<TradeRequest> getRequests() {
        requests.removeIf(TradeRequest::isExpired);
        return List.copyOf(requests);
    }

    public TradeRequest getOutboundRequest(UUID senderId, UUID requestId) {
        for (TradeRequest request : getRequests()) {
            if (request.getSenderID().equals(senderId) && request.getRequestID().equals(requestId)) {
                return request;
            }
        }
        return null;
    }

    /** Stores the request when neither player is trading and the two may interact. */
    public boolean sendRequest(TradeRequest request) {
        if (isBusy(request.getSender()) || isBusy(request.getReceiver())
                || !isValidInteraction(request.getSender(), request.getReceiver())) {
            return false;
        }
        requests.add(request);
        // Cobblemon messages both players about the request, while this stub only writes it to the
        // log.
        LOGGER.info("Trade request {} from {} to {}", request.getRequestID(), request.getSenderID(), request.getReceiverID());
        return true;
    }

    /** Opens a trade for the receiver's pending request from sender, if the two may still interact. */
    public boolean acceptRequest(class_3222 receiver, UUID requestId, class_3222 sender) {
        TradeRequest request = getOutboundRequest(sender.method_5667(), requestId);
        if (request == null || !request.getReceiverID().equals(receiver.method_5667())
                || isBusy(sender) || isBusy(receiver) || !isValidInteraction(receiver, sender)) {
            return false;
        }
        requests.remove(request);
        activeTrades.add(new ActiveTrade(new TradeParticipant(sender.method_5667()), new TradeParticipant(receiver.method_5667())));
        // This stub only records the trade and logs it, while Cobblemon opens the trade screen for
        // both players.
        LOGGER.info("Trade opened between {} and {}", sender.method_5667(), receiver.method_5667());
        return true;
    }

    public void declineRequest(TradeRequest request) {
        requests.remove(request);
    }

    public void cancelRequest(TradeRequest request, boolean notify) {
        requests.remove(request);
        if (notify) {
            // Here notify only adds a log line, while Cobblemon tells the players in game that the
            // request was cancelled.
            LOGGER.info("Trade request {} cancelled", request.getRequestID());
        }
    }

    void endTrade(ActiveTrade trade) {
        activeTrades.remove(trade);
    }
}

/*
 * Tracks trade invitations opened through request and reports their progress to both players. Each
 * Invite wraps a TradeManager.TradeRequest with a state string and a creation time. request opens
 * invites and handles accept, reject and cancel, while tick, completed, disconnect and stopping
 * update states from TradeManager or from the caller. event is the only place a state changes: it
 * sends a trade_event to each participant present and stores it under the trades folder. States go
 * from requested to accepted, rejected, cancelled or expired, and from accepted to completed or
 * cancelled.
 */
package com.norlario.community;

import com.cobblemon.mod.common.trade.ActiveTrade;
import com.cobblemon.mod.common.trade.TradeManager;
import com.google.gson.JsonObject;
import com.norlario.NorlaRio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

final class CommunityTrades
{
    private final CommunityServer.Service service;
    /**
     * Keyed by the TradeManager request id, which clients send back as id.
     */
    private final Map<UUID, Invite> invites = new LinkedHashMap<>();

    private static final class Invite
    {
        final TradeManager.TradeRequest request;
        String state = "requested";
        /**
         * Set at creation; both the 60 s expiry in tick and the 120 s cleanup measure from it.
         */
        long start = System.nanoTime();

        Invite(TradeManager.TradeRequest request)
        {
            this.request = request;
        }
    }

    CommunityTrades(CommunityServer.Service service)
    {
        this.service = service;
    }

    void request(class_3222 player, JsonObject request)
    {
        var op = CommunityFiles.str(request, "op");
        var manager = TradeManager.INSTANCE;
        if (op.equals("trade_request"))
        {
            var target = service.server.method_3760()
                .method_14602(UUID.fromString(CommunityFiles.str(request, "target")));
            if (target == null)
            {
                CommunityServer.error(player, "offline");
                return;
            }
            // Refused when the target is the requester, when the requester fails NorlaRio.holding
            // or PhoneTradeContext.eligible, when either side is busy in TradeManager, or when the
            // requester already sends or receives an invite still in requested.
            if (target == player || !NorlaRio.holding(player) || !PhoneTradeContext.eligible(player, target)
                || manager.isBusy(player) || manager.isBusy(target)
                || invites.values().stream().anyMatch(invite -> invite.state.equals("requested")
                && (invite.request.getSenderID().equals(player.method_5667())
                || invite.request.getReceiverID().equals(player.method_5667()))))
            {
                CommunityServer.error(player, "trade_unavailable");
                return;
            }
            var tradeRequest = new TradeManager.TradeRequest(player, target, 60);
            var invite = new Invite(tradeRequest);
            // Stored before sendRequest and removed again if TradeManager refuses, so a refused
            // request leaves no invite behind.
            invites.put(tradeRequest.getRequestID(), invite);
            if (!manager.sendRequest(tradeRequest))
            {
                invites.remove(tradeRequest.getRequestID());
                CommunityServer.error(player, "trade_unavailable");
                return;
            }
            event(invite, "requested");
            return;
        }

        // UUID.fromString throws IllegalArgumentException on a malformed id. Any invite not still
        // requested, including an unknown id, answers trade_expired.
        var invite = invites.get(UUID.fromString(CommunityFiles.str(request, "id")));
        if (invite == null || !invite.state.equals("requested"))
        {
            CommunityServer.error(player, "trade_expired");
            return;
        }
        var trade = invite.request;
        var me = player.method_5667();
        // Only the receiver may accept or reject, and only the sender may cancel; anything else
        // gives invalid_request. A failed acceptRequest reports expired.
        if (op.equals("trade_accept") && trade.getReceiverID().equals(me))
        {
            if (manager.acceptRequest(player, trade.getRequestID(), trade.getSender())) event(invite, "accepted");
            else event(invite, "expired");
        }
        else if (op.equals("trade_reject") && trade.getReceiverID().equals(me))
        {
            manager.declineRequest(trade);
            event(invite, "rejected");
        }
        else if (op.equals("trade_cancel") && trade.getSenderID().equals(me))
        {
            manager.cancelRequest(trade, true);
            event(invite, "cancelled");
        }
        else CommunityServer.error(player, "invalid_request");
    }

    private void event(Invite invite, String state)
    {
        // Repeating a state other than requested is ignored, so the same outcome is not sent
        // twice. expires is now plus 60 s for requested, else 0.
        if (invite.state.equals(state) && !state.equals("requested")) return;
        invite.state = state;
        var request = invite.request;
        var event = CommunityFiles.object("op", "trade_event", "id", UUID.randomUUID().toString(),
            "invite", request.getRequestID().toString(), "sender", request.getSenderID().toString(),
            "receiver", request.getReceiverID().toString(), "state", state,
            "at", System.currentTimeMillis(), "expires", state.equals("requested")
                ? System.currentTimeMillis() + 60_000L
                : 0L);
        // Participants that method_14602 does not return are skipped, but the event is still
        // written under its own random id through service.work.
        for (var id : List.of(request.getSenderID(), request.getReceiverID()))
        {
            var player = service.server.method_3760().method_14602(id);
            if (player != null) CommunityServer.send(player, event);
        }
        service.work(null, () -> CommunityFiles.atomic(service.store().root().resolve("trades")
            .resolve(CommunityFiles.str(event, "id") + ".json"), event));
    }

    void tick()
    {
        var manager = TradeManager.INSTANCE;
        for (var invite : new ArrayList<>(invites.values()))
        {
            // A requested invite becomes accepted once the sender's active trade includes the
            // receiver, even when acceptance did not pass through request. It expires after 60 s,
            // or once TradeManager no longer holds the outbound request, cancelling that request
            // first if it is still there.
            if (invite.state.equals("requested"))
            {
                var request = invite.request;
                ActiveTrade active = manager.getActiveTrade(request.getSenderID());
                if (active != null && active.getTradeParticipant(request.getReceiverID()) != null) event(invite, "accepted");
                else if (System.nanoTime() - invite.start > 60_000_000_000L
                    || manager.getOutboundRequest(request.getSenderID(), request.getRequestID()) == null)
                {
                    if (manager.getOutboundRequest(request.getSenderID(), request.getRequestID()) != null)
                        manager.cancelRequest(request, true);
                    event(invite, "expired");
                }
            }
            else if (invite.state.equals("accepted")
                && manager.getActiveTrade(invite.request.getSenderID()) == null)
                event(invite, "cancelled");
        }
        // Finished invites are dropped once 120 s have passed since creation, not since finishing;
        // one that expired at 60 s goes on the first tick past 120 s.
        invites.values().removeIf(invite -> !invite.state.equals("requested")
            && !invite.state.equals("accepted") && System.nanoTime() - invite.start > 120_000_000_000L);
    }

    void completed(UUID a, UUID b)
    {
        // Matches the pair in either order by comparing sets, touching only accepted invites.
        for (var invite : invites.values())
            if (invite.state.equals("accepted") && Set.of(invite.request.getSenderID(),
                invite.request.getReceiverID()).equals(Set.of(a, b)))
                event(invite, "completed");
    }

    void disconnect(UUID actor)
    {
        var manager = TradeManager.INSTANCE;
        // Each open invite involving the player is reported cancelled, after cancelling its
        // outbound request in TradeManager if that request is still pending.
        for (var invite : new ArrayList<>(invites.values()))
        {
            if ((invite.state.equals("requested") || invite.state.equals("accepted"))
                && (invite.request.getSenderID().equals(actor) || invite.request.getReceiverID().equals(actor)))
            {
                if (invite.state.equals("requested")
                    && manager.getOutboundRequest(invite.request.getSenderID(), invite.request.getRequestID()) != null)
                    manager.cancelRequest(invite.request, true);
                event(invite, "cancelled");
            }
        }
    }

    void stopping()
    {
        // Calls disconnect for each requested invite's sender, which also cancels any other open
        // invite, accepted ones included, that the sender takes part in.
        for (var invite : new ArrayList<>(invites.values()))
            if (invite.state.equals("requested")) disconnect(invite.request.getSenderID());
    }

    void clear()
    {
        // Drops all invites without sending or storing any event.
        invites.clear();
    }

    boolean phonePair(UUID a, UUID b)
    {
        // True when an open invite, requested or accepted, links a and b in either direction.
        return invites.values().stream().anyMatch(invite -> (invite.state.equals("requested")
            || invite.state.equals("accepted")) && (invite.request.getSenderID().equals(a)
            && invite.request.getReceiverID().equals(b) || invite.request.getSenderID().equals(b)
            && invite.request.getReceiverID().equals(a)));
    }
}

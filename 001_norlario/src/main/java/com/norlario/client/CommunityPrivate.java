/*
 * Runs end-to-end encrypted private conversations with other online players, relayed through the
 * server as PrivateRelayPayload packets of kind 0 (first handshake), 1 (handshake reply) or 2
 * (encrypted frame). A Session per peer is created by connectNow or by an incoming kind-0 packet.
 * Its handshake completes in finish, which pins or checks the peer's key in a trusted-contacts
 * file, and both sides then exchange "ready" before plain accepts text, photo or delivery frames.
 * Conversation rows live in per-peer LocalConversation objects and are mirrored into the public
 * messages, activity and unread maps by refresh. Background tasks capture the client generation
 * and do nothing once it changes; initialize must run before history is touched, and reset drops
 * all state.
 */
package com.norlario.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlario.community.CommunityFiles;
import com.norlario.community.CommunityTime;
import com.norlario.community.ImageTiles;
import com.norlario.community.LocalConversation;
import com.norlario.community.LocalTradeSuppressions;
import com.norlario.community.PhotoTransfer;
import com.norlario.community.PrivateChannel;
import com.norlario.community.PrivateRelayPayload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import static com.norlario.client.CommunityClient.error;
import static com.norlario.client.CommunityClient.generation;
import static com.norlario.client.CommunityClient.localReady;
import static com.norlario.client.CommunityClient.network;
import static com.norlario.client.CommunityClient.online;
import static com.norlario.client.CommunityClient.self;
import static com.norlario.client.CommunityClient.work;
import static com.norlario.client.CommunityClient.world;
import static com.norlario.community.CommunityFiles.id;
import static com.norlario.community.CommunityFiles.number;
import static com.norlario.community.CommunityFiles.str;
import static com.norlario.community.CommunityFiles.text;

public final class CommunityPrivate {
    /**
     * Per-peer handshake and transfer state. The generation captured at construction ties it to
     * one login epoch, so relay and encrypted refuse to act for it after the client generation
     * moves on.
     */
    private static final class Session {
        final UUID peer, id, initiator;
        final PrivateChannel channel;
        final long generation;
        /**
         * bothReady is set when the peer's "ready" frame arrives; changed is true while the peer's
         * key differs from the pinned one and the user has not confirmed it.
         */
        volatile boolean bothReady, changed;
        volatile String safety = "", remote = "";
        boolean ownReady;
        /**
         * Holds at most two encrypted frames that arrived before the channel was verified; confirm
         * decrypts and replays them in arrival order.
         */
        final List<byte[]> beforeVerification = new ArrayList<>();
        final Map<UUID, Incoming> incoming = new HashMap<>();
        final Map<UUID, Outgoing> outgoing = new ConcurrentHashMap<>();
        /**
         * Ids of transfers cancelled on either side, so a late photo_chunk for one is ignored
         * instead of failing with transfer_order.
         */
        final Set<UUID> discarded = new HashSet<>();
        Session(UUID peer, UUID id, UUID initiator) throws Exception {
            this.peer = peer; this.id = id; this.initiator = initiator; generation = CommunityClient.generation;
            // The prologue lists the initiator first and the non-initiator second, whichever side
            // builds it, so both ends feed the channel the same string.
            String a = initiator.toString(), b = initiator.equals(self) ? peer.toString() : self.toString();
            channel = new PrivateChannel(identity, initiator.equals(self), world + "\n" + id + "\n" + a + "\n" + b);
        }
    }
    /**
     * Pairs a partly received photo with the row that is appended to history once the last chunk
     * arrives.
     */
    private record Incoming(PhotoTransfer transfer, JsonObject message) {}
    private static final class Outgoing {
        /**
         * lastAck is in System.nanoTime units; tick fails the transfer when it is more than 60
         * seconds old.
         */
        final Path file; final JsonObject message; final long size; long lastAck = System.nanoTime();
        Outgoing(Path file, JsonObject message, long size) { this.file = file; this.message = message; this.size = size; }
    }

    /**
     * Key bytes read from the account's identity file by initialize; reset zero-fills them before
     * dropping the reference.
     */
    private static byte[] identity;
    private static Path trustRoot;
    private static Path localHistoryRoot;
    private static LocalTradeSuppressions suppressedTrades;
    private static final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    /**
     * Lazily filled by history; cleared by reset, after which history throws until initialize sets
     * a new root.
     */
    private static final Map<UUID, LocalConversation> histories = new HashMap<>();
    /**
     * messages, activity and unread are caches refilled from the stored conversation by refresh
     * after every change.
     */
    public static final Map<UUID, List<JsonObject>> messages = new ConcurrentHashMap<>();
    public static final Map<UUID, Long> activity = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> unread = new ConcurrentHashMap<>();
    /**
     * Peers with a markRead task already queued, so repeated calls do not queue duplicates.
     */
    private static final Set<UUID> reading = ConcurrentHashMap.newKeySet();
    public static volatile double progress;
    private static long ticks;

    public static long unread(UUID peer) { return unread.getOrDefault(peer, 0L); }
    public static long unreadTotal() { long sum = 0; for (Long v : unread.values()) sum += v; return sum; }

    public static void markRead(UUID peer) {
        // Returns when nothing is unread, or when reading.add reports the peer is already being
        // marked; the finally block frees the peer even if the task fails or the epoch changed.
        if (unread(peer) == 0 || !reading.add(peer)) return;
        long epoch = generation;
        work(() -> {
            try { if (epoch != generation) return; history(peer).markRead(); unread.put(peer, 0L); }
            finally { reading.remove(peer); }
        });
    }
    /**
     * Diagnostic text describing whether a key is loaded and the peer's channel state.
     */
    static String checkStatus(UUID peer) {
        Session s = sessions.get(peer);
        return "identityLoaded=" + (identity != null) + " sessions=" + sessions.size() + " state=" + (s == null ? "none"
            : s.channel.action() + " ready=" + s.channel.ready() + " verified=" + s.channel.verified() + " epoch=" + s.generation);
    }
    /**
     * reset runs first so no session from an earlier login survives. Each history subdirectory
     * whose name parses as a UUID is loaded into the caches; any other name raises
     * IllegalArgumentException and is skipped.
     */
    static void initialize(Path account, long epoch, Path history) throws Exception {
        reset(); if (epoch != generation) return; localHistoryRoot = history;
        suppressedTrades = new LocalTradeSuppressions(history.resolve("removed-trades.json"));
        identity = PrivateChannel.identity(account.resolve("identity/noise-x25519.key"));
        trustRoot = account.resolve("trusted-contacts"); Files.createDirectories(trustRoot);
        try (Stream<Path> dirs = Files.list(localHistoryRoot)) {
            for (Path p : dirs.filter(Files::isDirectory).toList()) {
                try { UUID peer = UUID.fromString(p.getFileName().toString()); history(peer); refresh(peer); }
                catch (IllegalArgumentException ignored) {}
            }
        }
    }
    static void reset() {
        for (Session s : sessions.values()) close(s);
        sessions.clear(); histories.clear(); messages.clear(); activity.clear(); unread.clear(); reading.clear();
        activeInvites.clear(); suppressedTrades = null;
        if (identity != null) Arrays.fill(identity, (byte) 0);
        identity = null; localHistoryRoot = null; progress = 0;
    }
    /**
     * Throws "offline" when no history root is set, that is before initialize or after reset, so
     * queued tasks fail rather than write anywhere.
     */
    private static LocalConversation history(UUID peer) throws IOException {
        if (localHistoryRoot == null) throw new IOException("offline");
        LocalConversation h = histories.get(peer);
        if (h == null) { h = new LocalConversation(localHistoryRoot, peer); histories.put(peer, h); }
        return h;
    }
    private static void refresh(UUID peer) throws IOException {
        messages.put(peer, history(peer).messages()); activity.put(peer, history(peer).activity());
        // Unread rows are counted relative to this client's own id.
        unread.put(peer, history(peer).unread(String.valueOf(self)));
    }

    public static void connect(UUID peer) {
        // The epoch is captured at call time, so a task queued before a logout does nothing
        // afterwards.
        long epoch = generation; work(() -> { if (epoch == generation && localReady) connectNow(peer); });
    }
    private static void connectNow(UUID peer) throws Exception {
        // One session per peer: a second connect while one exists, even unfinished, is a no-op.
        if (identity == null || !online(peer)) return; if (sessions.containsKey(peer)) return;
        // At most 32 sessions; the 33rd outgoing connection fails with "busy".
        if (sessions.size() >= 32) throw new IOException("busy");
        Session s = new Session(peer, UUID.randomUUID(), self); sessions.put(peer, s);
        // The first handshake message goes out as kind 0; finish returns at once unless the
        // channel is already ready.
        relay(s, 0, s.channel.writeHandshake()); finish(s);
    }
    /**
     * Sending is deferred to the network task, which rechecks the generation, that the peer is
     * online and that the server accepts this payload type.
     */
    private static void relay(Session s, int kind, byte[] bytes) {
        network(s.generation, () -> { if (s.generation == generation && online(s.peer) &&
            ClientPlayNetworking.canSend(PrivateRelayPayload.ID)) ClientPlayNetworking.send(new PrivateRelayPayload(s.peer, s.id, kind, bytes)); });
    }
    static void receive(PrivateRelayPayload p) throws Exception {
        // Packets from peers that are offline, or arriving before a key is loaded, are dropped.
        if (identity == null || !online(p.peer())) return; Session s = sessions.get(p.peer());
        try {
            if (p.kind() == 0) {
                // A repeated kind-0 packet for the current session is ignored.
                if (s != null && s.id.equals(p.session())) return;
                // Crossed handshakes: the session with the lower id wins
                if (s != null && !s.channel.ready() && s.id.compareTo(p.session()) < 0) return;
                // Otherwise the existing session is closed and replaced by one the peer initiated.
                // close leaves it in the map, so the limit check below lets the replacement
                // through.
                if (s != null) close(s);
                if (sessions.size() >= 32 && !sessions.containsKey(p.peer())) return;
                s = new Session(p.peer(), p.session(), p.peer()); sessions.put(p.peer(), s);
            }
            // Packets carrying a session id other than the current one are dropped.
            if (s == null || !s.id.equals(p.session())) return;
            if (p.kind() == 0 || p.kind() == 1) { s.channel.readHandshake(p.data());
                // When the channel's action is 1 a reply handshake is sent as kind 1; finish then
                // completes the session if the channel is ready.
                if (s.channel.action() == 1) relay(s, 1, s.channel.writeHandshake()); finish(s); }
            else if (p.kind() == 2) {
                // Frames arriving before verification are buffered, at most two, and any further
                // ones are dropped.
                if (s.channel.verified()) plain(s, unpack(s.channel.decrypt(p.data())));
                else if (s.beforeVerification.size() < 2) s.beforeVerification.add(p.data());
            }
        } catch (Exception e) { if (s != null) { close(s); sessions.remove(p.peer()); } error = "secure_failed"; }
    }
    /**
     * Runs its body once per session, since remote is set on the first pass. With no pinned key
     * the remote key is pinned as automatic trust and verified. A matching pin verifies directly.
     * A different pin sets changed and stops, leaving the session unverified until confirm.
     */
    private static void finish(Session s) throws Exception {
        if (!s.channel.ready() || !s.remote.isEmpty()) return;
        s.remote = s.channel.remoteIdentity(); s.safety = s.channel.safetyCode();
        String pin = str(CommunityFiles.read(trustRoot.resolve(s.peer + ".json")), "key");
        s.changed = !pin.isEmpty() && !pin.equals(s.remote);
        if (s.changed) return;
        if (pin.isEmpty()) CommunityFiles.atomic(trustRoot.resolve(s.peer + ".json"), CommunityFiles.object(
            "key", s.remote, "firstSeenAt", System.currentTimeMillis(), "trust", "automatic"));
        s.channel.verify(s.remote); ready(s);
    }
    public static String safety(UUID peer) { Session s = sessions.get(peer); return s == null ? "" : s.safety; }
    public static boolean changed(UUID peer) { Session s = sessions.get(peer); return s != null && s.changed; }
    /**
     * True only once the peer has sent "ready", local history is ready and the peer is still
     * online.
     */
    public static boolean ready(UUID peer) { Session s = sessions.get(peer); return localReady && s != null && s.bothReady && online(peer); }
    public static void confirm(UUID peer) { confirm(peer, safety(peer)); }
    /**
     * The code the user compared must equal the session's safety code, otherwise the task fails
     * with identity_changed. On success the pin is rewritten with a verifiedAt time, the channel
     * is verified, "ready" is sent and buffered frames are processed.
     */
    public static void confirm(UUID peer, String comparedCode) {
        long epoch = generation;
        work(() -> { Session s = sessions.get(peer); if (epoch != generation || s == null || s.remote.isEmpty() ||
            !s.safety.equals(comparedCode)) throw new IOException("identity_changed");
            CommunityFiles.atomic(trustRoot.resolve(peer + ".json"), CommunityFiles.object("key", s.remote, "verifiedAt", System.currentTimeMillis()));
            s.changed = false; s.channel.verify(s.remote); ready(s);
            for (byte[] bytes : s.beforeVerification) plain(s, unpack(s.channel.decrypt(bytes)));
            s.beforeVerification.clear(); });
    }
    /**
     * ownReady ensures "ready" is sent only once per session, with an empty payload.
     */
    private static void ready(Session s) throws Exception { if (!s.ownReady) { s.ownReady = true; encrypted(s, CommunityFiles.object("op", "ready"), new byte[0]); } }

    private record Frame(JsonObject meta, byte[] bytes) {}
    // Frame layout: int json length, json metadata, raw payload
    private static byte[] pack(JsonObject meta, byte[] bytes) throws IOException {
        byte[] json = CommunityFiles.JSON.toJson(meta).getBytes(StandardCharsets.UTF_8);
        if (json.length > 16000 || json.length + bytes.length + 4 > 24576) throw new IOException("invalid_request");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream d = new DataOutputStream(out)) { d.writeInt(json.length); d.write(json); d.write(bytes); }
        return out.toByteArray();
    }
    private static Frame unpack(byte[] bytes) throws IOException {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // A length under 2 cannot hold even "{}", and a length beyond the remaining buffer is
            // rejected; every byte after the JSON is the raw payload.
            int len = in.readInt(); if (len < 2 || len > 16000 || len > bytes.length - 4) throw new IOException();
            return new Frame(JsonParser.parseString(new String(in.readNBytes(len), StandardCharsets.UTF_8)).getAsJsonObject(),
                in.readAllBytes());
        }
    }
    /**
     * Throws "offline" if the peer left or the session belongs to an earlier generation, which
     * aborts the calling task.
     */
    private static void encrypted(Session s, JsonObject meta, byte[] bytes) throws Exception {
        if (!online(s.peer) || s.generation != generation) throw new IOException("offline");
        relay(s, 2, s.channel.encrypt(pack(meta, bytes)));
    }
    private static void plain(Session s, Frame frame) throws Exception {
        JsonObject m = frame.meta; String op = str(m, "op");
        // "ready" is the only frame accepted before both sides are ready; any other op arriving
        // earlier fails the session through receive's catch.
        if (op.equals("ready")) { s.bothReady = true; return; }
        if (!s.bothReady) throw new IOException("not_verified");
        switch (op) {
            case "text" -> {
                // Text is limited to 4000 characters. append returns true only for a new row, and
                // receivedAt returns the stored time, so a repeated message is acknowledged with
                // its original received time.
                text(m, "text", 4000); id(str(m, "id"));
                JsonObject row = m.deepCopy(); row.addProperty("sender", s.peer.toString()); row.addProperty("received", System.currentTimeMillis());
                row.addProperty("delivered", true); if (history(s.peer).append(row)) refresh(s.peer);
                long received = history(s.peer).receivedAt(str(m, "id"));
                encrypted(s, CommunityFiles.object("op", "delivered", "id", str(m, "id"), "received", received), new byte[0]);
            }
            case "delivered" -> { history(s.peer).delivered(str(m, "id"), number(m, "received")); refresh(s.peer); }
            case "photo_start" -> {
                // Only one incoming photo per session at a time.
                if (s.incoming.size() >= 1) throw new IOException("transfer_busy");
                UUID id = UUID.fromString(str(m, "id")); text(m, "text", 4000);
                // An id already present in the conversation is rejected, so a photo cannot
                // overwrite an existing row's attachment folder.
                if (messages.getOrDefault(s.peer, List.of()).stream().anyMatch(row -> str(row, "id").equals(id.toString()))) throw new IOException("invalid_request");
                PhotoTransfer t = new PhotoTransfer(history(s.peer).attachments().resolve(id.toString()), id, number(m, "size"), str(m, "hash"));
                JsonObject row = m.deepCopy(); row.addProperty("sender", s.peer.toString()); row.addProperty("received", System.currentTimeMillis());
                s.incoming.put(id, new Incoming(t, row));
                // Acknowledging offset 0 asks the sender for the first chunk; each later ack
                // carries the transfer's current offset.
                encrypted(s, CommunityFiles.object("op", "photo_ack", "id", id.toString(), "offset", 0), new byte[0]);
            }
            case "photo_chunk" -> {
                UUID id = UUID.fromString(str(m, "id")); if (s.discarded.contains(id)) return;
                Incoming i = s.incoming.get(id); if (i == null) throw new IOException("transfer_order");
                i.transfer.append(number(m, "offset"), frame.bytes);
                // When the last byte arrives the file is finished, the row is stored as a
                // delivered photo and a delivered frame replaces the final ack.
                if (i.transfer.complete()) {
                    i.transfer.finish(); long received = System.currentTimeMillis();
                    i.message.addProperty("op", "photo"); i.message.addProperty("received", received); i.message.addProperty("delivered", true); history(s.peer).append(i.message); refresh(s.peer); s.incoming.remove(id);
                    encrypted(s, CommunityFiles.object("op", "delivered", "id", id.toString(), "received", received), new byte[0]);
                } else encrypted(s, CommunityFiles.object("op", "photo_ack", "id", id.toString(), "offset", i.transfer.offset()), new byte[0]);
            }
            // The sender answers each ack with the chunk starting at that offset. For a 45000-byte
            // file, acks at 0, 20000 and 40000 yield chunks of 20000, 20000 and 5000 bytes, and
            // progress reaches 1.0 on the last.
            case "photo_ack" -> { UUID id = UUID.fromString(str(m, "id")); Outgoing o = s.outgoing.get(id); if (o == null) return; o.lastAck = System.nanoTime(); long offset = number(m, "offset");
                if (offset < 0 || offset >= o.size) throw new IOException("transfer_order"); byte[] b = new byte[(int) Math.min(20000L, o.size - offset)];
                try (RandomAccessFile in = new RandomAccessFile(o.file.toFile(), "r")) { in.seek(offset); in.readFully(b); }
                progress = (double) (offset + b.length) / o.size; encrypted(s, CommunityFiles.object("op", "photo_chunk", "id", id.toString(), "offset", offset), b); }
            // Either side may cancel. An incoming file is closed, an outgoing one is marked failed
            // in history, and the id is discarded so stray chunks are ignored.
            case "photo_cancel" -> { UUID id = UUID.fromString(str(m, "id")); Incoming i = s.incoming.remove(id); if (i != null) i.transfer.close();
                if (s.outgoing.remove(id) != null) { history(s.peer).failed(id.toString()); refresh(s.peer); } s.discarded.add(id); }
            default -> throw new IOException("invalid_request");
        }
        // A delivered frame ends tracking of an outgoing photo, so tick no longer times it out.
        if (op.equals("delivered")) s.outgoing.remove(UUID.fromString(str(m, "id")));
    }
    /**
     * Requires a ready session. Text is encrypted, sent, then stored. A photo is copied into the
     * conversation's attachments folder with a thumbnail and announced by photo_start with its
     * size and hash; its chunks then go out only in reply to the peer's photo_ack frames.
     */
    public static void send(UUID peer, String body, CommunityGallery.Capture capture) {
        long epoch = generation; work(() -> { if (epoch != generation || !online(peer)) throw new IOException("offline");
            Session s = sessions.get(peer); if (s == null || !ready(peer)) throw new IOException("not_verified");
            String id = UUID.randomUUID().toString(); long at = System.currentTimeMillis();
            // received 0 and delivered false stay until the peer's delivered frame updates the
            // row.
            JsonObject row = CommunityFiles.object("op", "text", "id", id, "text", body, "sent", at, "sender", self.toString(), "received", 0, "delivered", false);
            if (capture == null) { encrypted(s, row, new byte[0]); history(peer).append(row); refresh(peer); return; }
            // Only one outgoing photo per session; text can still be sent during a transfer.
            if (!s.outgoing.isEmpty()) throw new IOException("transfer_busy");
            Path original = CommunityGallery.validated(capture), folder = history(peer).attachments().resolve(id);
            Files.createDirectories(folder); Path copy = folder.resolve("original.png"); Files.copy(original, copy);
            ImageTiles.prepare(copy, folder.resolve("thumbnail.png"));
            row.addProperty("width", capture.width()); row.addProperty("height", capture.height()); row.addProperty("op", "photo_start");
            row.addProperty("size", Files.size(copy)); row.addProperty("hash", CommunityFiles.digest(copy)); encrypted(s, row, new byte[0]);
            // The local row is stored with op "photo", while the peer was sent "photo_start" and
            // renames it only on completion.
            row.addProperty("op", "photo"); history(peer).append(row); refresh(peer);
            s.outgoing.put(UUID.fromString(id), new Outgoing(copy, row, Files.size(copy))); progress = 0; });
    }
    /**
     * Cancels transfers in both directions, telling the peer only while the session is ready.
     * Trade invite ids from the deleted history are recorded as suppressed so later events for
     * them are not written back, then the history is deleted and the caches refreshed.
     */
    public static void delete(UUID peer) {
        long epoch = generation; work(() -> { if (epoch != generation) return; Session s = sessions.get(peer);
            if (s != null) {
                for (Incoming i : s.incoming.values()) {
                    i.transfer.close(); s.discarded.add(i.transfer.id); if (ready(peer)) encrypted(s, CommunityFiles.object("op", "photo_cancel", "id", i.transfer.id.toString()), new byte[0]);
                }
                s.incoming.clear();
                for (UUID id : s.outgoing.keySet()) if (ready(peer)) encrypted(s, CommunityFiles.object("op", "photo_cancel", "id", id.toString()), new byte[0]);
                s.outgoing.clear();
            }
            if (suppressedTrades != null) suppressedTrades.add(history(peer).messages().stream().filter(m -> str(m, "op").equals("trade")).map(m -> str(m, "invite")).filter(id -> !id.isEmpty()).toList());
            history(peer).delete(); refresh(peer); });
    }
    /**
     * Returns null when no history root is set; the id passes through CommunityFiles.id before it
     * becomes a path segment.
     */
    public static Path photo(UUID peer, String id) { Path root = CommunityClient.historyRoot; return root == null ? null :
        root.resolve(peer.toString()).resolve("attachments").resolve(CommunityFiles.id(id)).resolve("original.png"); }
    /**
     * deadline is in System.nanoTime units, as computed by CommunityTime.inviteDeadline.
     */
    private record ActiveInvite(UUID peer, long deadline) {}
    private static final Map<String, ActiveInvite> activeInvites = new ConcurrentHashMap<>();
    /**
     * The peer is whichever party is not this client. Events for suppressed invites are ignored. A
     * "requested" state starts tracking the invite and any other state stops it. Every accepted
     * event is stored as a trade row whose sent time is the event's own time.
     */
    static void tradeEvent(JsonObject event) throws Exception {
        UUID sender = UUID.fromString(str(event, "sender")), receiver = UUID.fromString(str(event, "receiver"));
        UUID peer = sender.equals(self) ? receiver : sender; String invite = id(str(event, "invite"));
        if (suppressedTrades == null || suppressedTrades.contains(invite)) return;
        if (str(event, "state").equals("requested")) activeInvites.put(invite, new ActiveInvite(peer,
            CommunityTime.inviteDeadline(System.nanoTime(), number(event, "at"), number(event, "expires"))));
        else activeInvites.remove(invite);
        JsonObject row = event.deepCopy();
        row.addProperty("op", "trade"); row.addProperty("sent", number(event, "at"));
        row.addProperty("received", System.currentTimeMillis());
        history(peer).append(row); refresh(peer);
    }
    /**
     * An invite counts as active only before its deadline and while the peer is online.
     */
    public static boolean inviteActive(String id) { ActiveInvite i = activeInvites.get(id);
        return i != null && System.nanoTime() < i.deadline && online(i.peer); }
    /**
     * Removing the session and closing it also forgets every invite involving that peer.
     */
    static void offline(UUID peer) { Session s = sessions.remove(peer); if (s != null) close(s);
        activeInvites.values().removeIf(i -> i.peer.equals(peer)); }
    /**
     * Does not remove the session from the map. Each outgoing photo is marked failed, and IO
     * errors are ignored so cleanup of the remaining entries continues.
     */
    private static void close(Session s) {
        s.channel.close(); s.bothReady = false;
        for (Incoming i : s.incoming.values()) try { i.transfer.close(); } catch (IOException ignored) {}
        for (UUID id : s.outgoing.keySet()) try { history(s.peer).failed(id.toString()); refresh(s.peer); } catch (IOException ignored) {}
        s.incoming.clear(); s.outgoing.clear(); s.beforeVerification.clear();
    }
    public static boolean transferring(UUID peer) { Session s = sessions.get(peer);
        return s != null && !s.outgoing.isEmpty(); }
    static void tick() {
        // Maintenance runs on every 20th call only.
        if (++ticks % 20 != 0) return;
        for (UUID peer : sessions.keySet()) work(() -> { if (!online(peer)) { offline(peer); return; }
            Session s = sessions.get(peer); if (s == null) return;
            // Entry sets are copied so entries can be removed while iterating. An outgoing photo
            // with no ack for 60 seconds (60_000_000_000 ns) is marked failed, removed, cancelled
            // with the peer and reported as transfer_expired.
            for (var entry : new ArrayList<>(s.outgoing.entrySet())) if (System.nanoTime() - entry.getValue().lastAck > 60_000_000_000L) {
                history(peer).failed(entry.getKey().toString()); refresh(peer); s.outgoing.remove(entry.getKey()); encrypted(s, CommunityFiles.object("op", "photo_cancel", "id", entry.getKey().toString()), new byte[0]); error = "transfer_expired"; }
            // An incoming transfer that reports itself expired is closed, discarded so later
            // chunks are ignored, and cancelled with the peer.
            for (var entry : new ArrayList<>(s.incoming.entrySet())) if (entry.getValue().transfer.expired()) { entry.getValue().transfer.close(); s.incoming.remove(entry.getKey()); s.discarded.add(entry.getKey());
                encrypted(s, CommunityFiles.object("op", "photo_cancel", "id", entry.getKey().toString()), new byte[0]); } });
    }
}

package dev.selvevel;

import io.netty.buffer.Unpooled;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jspecify.annotations.Nullable;

/**
 * Listens on the Xaero map mods' channels for the server's level ID and tracked players.
 */
public final class XaeroChannels {
    static final int LEVEL_ID = 0; // i32
    static final int HANDSHAKE = 1; // i32 protocol
    static final int TRACKED_PLAYER = 2; // NBT: see TrackedPlayers
    /**
     * The kind is each payload's first byte; receive ignores any other value.
     */
    static final int TRACKER_RESET = 3; // s2c: forget every tracked player
    /** The protocol version a handshake is answered with. */
    private static final int PROTOCOL = 3;

    /** The minimap's and the world map's channels. */
    public static final class_8710.class_9154<Message> MINIMAP =
        new class_8710.class_9154<>(class_2960.method_60655("xaerominimap", "main"));
    public static final class_8710.class_9154<Message> WORLD_MAP =
        new class_8710.class_9154<>(class_2960.method_60655("xaeroworldmap", "main"));

    /** Another channel a server may name its worlds on. */
    private static final class_2960 WORLD_INFO = class_2960.method_60655("worldinfo", "world_id");

    private static boolean listening;

    /** The channel whose tracked players are accepted. */
    private static class_8710.@Nullable class_9154<Message> trackerChannel;

    private XaeroChannels() {
    }

    /**
     * Registers the channels no installed Xaero mod claims, and listens on them.
     */
    public static void register() {
        // Must run before listening() is read, because unclaimed sets it.
        for (class_8710.class_9154<Message> type : unclaimed()) {
            PayloadTypeRegistry.playS2C().register(type, codec(type));
            // Registered both ways because a handshake is answered on the channel it came on.
            PayloadTypeRegistry.playC2S().register(type, codec(type)); // the handshake answer
            ClientPlayNetworking.registerGlobalReceiver(type, (message, context) -> receive(message));
        }
    }

    /**
     * The channels no installed Xaero mod keeps for itself.
     */
    private static List<class_8710.class_9154<Message>> unclaimed() {
        List<class_8710.class_9154<Message>> unclaimed = new ArrayList<>(2);
        if (unclaimed(MINIMAP, "xaerominimap", "xaerominimapfair")) {
            unclaimed.add(MINIMAP);
        }
        if (unclaimed(WORLD_MAP, "xaeroworldmap")) {
            unclaimed.add(WORLD_MAP);
        }
        // Claimed channels are left to the installed mod; with both claimed nothing is listened
        // on, and WorldKey never waits for an ID.
        listening = !unclaimed.isEmpty();
        return unclaimed;
    }

    /**
     * A payload on one of the channels: a kind byte, and the rest as its body.
     */
    public record Message(class_8710.class_9154<Message> type, int kind, byte[] body) implements class_8710 {
        /**
         * The level ID, if this is a level ID message long enough to hold one.
         */
        public @Nullable Integer levelId() {
            // The first four bytes, big-endian; trailing bytes are ignored, and a shorter body
            // yields null.
            return kind == LEVEL_ID && body.length >= 4 ? ByteBuffer.wrap(body).getInt() : null;
        }

        public class_8710.class_9154<Message> method_56479() {
            return type;
        }
    }

    /**
     * Whether none of the given mods is installed to claim the channel.
     */
    private static boolean unclaimed(class_8710.class_9154<Message> type, String... xaeroMods) {
        for (String mod : xaeroMods) {
            if (modLoaded(mod)) {
                Selvevel.LOGGER.info("{} is installed, so it keeps {} to itself", mod, type.comp_2242());
                return false;
            }
        }
        return true;
    }

    private static boolean modLoaded(String mod) {
        return FabricLoader.getInstance().isModLoaded(mod);
    }

    /**
     * Reads a kind byte and keeps the rest of the buffer as the body.
     */
    public static class_9139<class_2540, Message> codec(class_8710.class_9154<Message> type) {
        return class_9139.<class_2540, Message>method_56437(
            (buf, message) -> {
                // Writes the kind and then the raw body, the reverse of the reader below.
                buf.method_52997(message.kind());
                buf.method_52983(message.body());
            },
            buf -> {
                // An empty payload gets kind -1, which matches no case; the byte is signed, so
                // kinds above 127 read as negative.
                int kind = buf.isReadable() ? buf.readByte() : -1;
                byte[] body = new byte[buf.readableBytes()];
                buf.method_52979(body);
                return new Message(type, kind, body);
            }
        );
    }

    private static void receive(Message message) {
        switch (message.kind()) {
            case LEVEL_ID -> {
                Integer id = message.levelId();
                if (id != null) {
                    WorldKey.serverLevelId(id);
                }
            }
            case HANDSHAKE -> answer(message.method_56479());
            case TRACKED_PLAYER -> {
                // Only the one channel's tracker's players are to be trusted, or a stray second
                // tracker could add to or erase the list as it saw fit.
                if (message.method_56479() == trackerChannel) {
                    class_2487 tag = readNbt(message.body());
                    if (tag != null) {
                        TrackedPlayers.update(tag);
                    }
                }
            }
            case TRACKER_RESET -> {
                // As with players, a reset from any channel but the chosen one is ignored.
                if (message.method_56479() == trackerChannel) {
                    TrackedPlayers.clear();
                }
            }
        }
    }

    /**
     * Answers a tracker's handshake, unless Xaero's World Map is installed.
     */
    private static void answer(class_8710.class_9154<Message> channel) {
        // With that mod installed, no handshake is answered and no tracker channel is chosen, so
        // every tracked player and reset is ignored.
        if (modLoaded("xaeroworldmap")) {
            return;
        }
        // The first handshake picks the channel; a later minimap handshake takes over from the
        // world map, never the reverse.
        if (trackerChannel == null || channel == MINIMAP && trackerChannel != MINIMAP) {
            trackerChannel = channel;
            // A new tracker channel starts with no players.
            TrackedPlayers.clear();
        }
        // The body is PROTOCOL as a 4-byte big-endian int: 00 00 00 03.
        Message answer = new Message(channel, HANDSHAKE, ByteBuffer.allocate(4).putInt(PROTOCOL).array());
        ClientPlayNetworking.send(answer);
    }

    private static @Nullable class_2487 readNbt(byte[] body) {
        try {
            // Any read failure yields null, so a bad report is dropped and the list is left as it
            // was.
            return new class_2540(Unpooled.wrappedBuffer(body)).method_10798();
        } catch (RuntimeException e) {
            Selvevel.LOGGER.warn("Couldn't read a tracked player from the server", e);
            return null;
        }
    }

    public static void onJoinOrLeave() {
        // On each connection a handshake must be seen again before tracked players are accepted.
        trackerChannel = null;
    }

    static boolean listening() {
        return listening;
    }

    /**
     * Whether the server takes any channel a world ID might come on.
     */
    static boolean serverMayNameWorlds() {
        // The server taking any one of the three channels is enough.
        return ClientPlayNetworking.canSend(MINIMAP.comp_2242()) || ClientPlayNetworking.canSend(WORLD_MAP.comp_2242()) || ClientPlayNetworking.canSend(WORLD_INFO);
    }
}

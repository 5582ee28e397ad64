// Stand-in for Xaero's Minimap installed on a dedicated server (its server side): the channel xaerominimap:main, on which
// it names the world (a level id), greets each player (a handshake the client answers with its protocol) and reports
// where the other players are (tracked players, one NBT compound each). Each message is a kind byte and its body.
package host.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Collection;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2495;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

final class XaeroServer {
    static final class_8710.class_9154<Message> CHANNEL = new class_8710.class_9154<>(class_2960.method_60655("xaerominimap", "main"));
    private static final int LEVEL_ID = 0, HANDSHAKE = 1, TRACKED_PLAYER = 2;

    record Message(int kind, byte[] body) implements class_8710 {
        @Override
        public class_8710.class_9154<Message> method_56479() {
            return CHANNEL;
        }
    }

    private XaeroServer() {
    }

    /** The channel both ways, and the receiver of the players' handshake answers. */
    static void register() {
        class_9139<class_9129, Message> codec = class_9139.method_56437((buf, message) -> {
            buf.method_52997(message.kind());
            buf.method_52983(message.body());
        }, buf -> {
            int kind = buf.readByte();
            byte[] body = new byte[buf.readableBytes()];
            buf.method_52979(body);
            return new Message(kind, body);
        });
        PayloadTypeRegistry.playS2C().register(CHANNEL, codec);
        PayloadTypeRegistry.playC2S().register(CHANNEL, codec);
        ServerPlayNetworking.registerGlobalReceiver(CHANNEL, (message, context) -> System.out.println("[server] "
                + context.player().method_7334().getName() + " answered Xaero's handshake: kind " + message.kind()
                + ", protocol " + ByteBuffer.wrap(message.body()).getInt()));
    }

    /** {@code xaero id <n>} names the world, {@code xaero hello} greets, {@code xaero track} reports every other player. */
    static void command(String[] w, Collection<? extends class_3222> players) {
        for (class_3222 player : players) {
            switch (w[1]) {
                case "id" -> ServerPlayNetworking.send(player, new Message(LEVEL_ID, ByteBuffer.allocate(4).putInt(Integer.parseInt(w[2])).array()));
                case "hello" -> ServerPlayNetworking.send(player, new Message(HANDSHAKE, ByteBuffer.allocate(4).putInt(3).array()));
                case "track" -> {
                    for (class_3222 other : players) if (other != player) ServerPlayNetworking.send(player, new Message(TRACKED_PLAYER, tracked(other)));
                }
                default -> throw new IllegalArgumentException("xaero id <n> | hello | track");
            }
        }
    }

    /** A tracked player: UUID as four ints ("i"), position ("x", "y", "z") and dimension ("d"), as a nameless compound. */
    private static byte[] tracked(class_3222 player) {
        class_2487 tag = new class_2487();
        tag.method_10566("i", new class_2495(class_4844.method_26275(player.method_5667())));
        tag.method_10566("x", new class_2489(player.method_23317()));
        tag.method_10566("y", new class_2489(player.method_23318()));
        tag.method_10566("z", new class_2489(player.method_23321()));
        tag.method_10566("d", class_2519.method_23256(player.method_37908().method_27983().method_29177().toString()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(tag.method_10711());
            tag.method_10713(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}

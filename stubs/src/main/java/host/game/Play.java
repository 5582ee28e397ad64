// Stand-in for the game's play protocol over a Connection: each frame is a channel id and its bytes. Mod payloads are
// written and read with the codec PayloadTypeRegistry holds for their channel; the game's own packets (join, chat,
// item use, moves, block changes...) use the channels below. It is also the PacketSender Fabric API sends through.
package host.game;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

final class Play implements PacketSender {
    // Client to server.
    static final class_2960 HELLO = id("hello"), MOVE = id("move"), HOLD = id("hold"), USE = id("use"),
            RELEASE = id("release"), CHAT = id("chat"), COMMAND = id("command"), LEAVE = id("leave");
    // Server to client.
    static final class_2960 JOIN = id("join"), MESSAGE = id("message"), BLOCK = id("block"), POSITION = id("position"),
            SPAWN = id("spawn");
    // Server to client: another player joined (player list entry), left, moved; an item given.
    static final class_2960 PLAYER = id("player"), GONE = id("gone"), MOVED = id("moved"), HELD = id("held");
    // Server to client: another player's entity came within the client's chunks, or left them.
    static final class_2960 SHOWN = id("shown"), HIDDEN = id("hidden");
    // Server to client: the player died (its entity id and the death message).
    static final class_2960 DEATH = id("death");
    // Server to client: a sound played to the player (its id and pitch).
    static final class_2960 SOUND = id("sound");

    final Connection connection;
    private final PayloadTypeRegistry<class_9129> outgoing, incoming;
    /** The channels the other side has receivers for (sent in HELLO and JOIN). */
    volatile Set<class_2960> remote = Set.of();

    Play(Connection connection, boolean client) {
        this.connection = connection;
        this.outgoing = client ? PayloadTypeRegistry.playC2S() : PayloadTypeRegistry.playS2C();
        this.incoming = client ? PayloadTypeRegistry.playS2C() : PayloadTypeRegistry.playC2S();
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("host", path);
    }

    @Override
    public void sendPacket(class_8710 payload) {
        send(payload.method_56479().comp_2242(), buf -> outgoing.encode(buf, payload));
    }

    @Override
    public boolean canSend(class_2960 channel) {
        return remote.contains(channel);
    }

    /** Writes one frame: the channel, then what the writer puts. */
    void send(class_2960 channel, Consumer<class_9129> writer) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        buf.method_10812(channel);
        writer.accept(buf);
        connection.send(ByteBufUtil.getBytes(buf.unwrap()));
    }

    /** Reads every waiting frame: the game's packets go to host, payloads are decoded with their codec and go to mods. */
    void receive(BiConsumer<class_2960, class_9129> host, Consumer<class_8710> mods) {
        byte[] frame;
        while ((frame = connection.poll()) != null) {
            class_9129 buf = new class_9129(Unpooled.wrappedBuffer(frame));
            class_2960 channel = buf.method_10810();
            if (channel.method_12836().equals("host")) host.accept(channel, buf);
            else mods.accept(incoming.decode(channel, buf));
        }
    }

    static void writeChannels(class_9129 buf, Set<class_2960> channels) {
        buf.method_10804(channels.size());
        for (class_2960 channel : channels) buf.method_10812(channel);
    }

    static Set<class_2960> readChannels(class_9129 buf) {
        Set<class_2960> channels = new HashSet<>();
        for (int i = buf.method_10816(); i > 0; i--) channels.add(buf.method_10810());
        return channels;
    }

    /** A text as content (literal, or translation key with arguments), colour and siblings. */
    static void writeText(class_9129 buf, class_2561 text) {
        if (text.method_10851() instanceof class_2588 translatable) {
            buf.method_52997(1);
            buf.method_10788(translatable.method_11022(), 32767);
            buf.method_10804(translatable.method_11023().length);
            for (Object arg : translatable.method_11023()) {
                buf.method_52964(arg instanceof class_2561);
                if (arg instanceof class_2561 argument) writeText(buf, argument);
                else buf.method_10788(String.valueOf(arg), 32767);
            }
        } else {
            buf.method_52997(0);
            buf.method_10788(text.method_10851().asString(), 32767);
        }
        class_5251 color = text.method_10866().method_10973();
        buf.method_53002(color == null ? -1 : color.method_27716());
        buf.method_10804(text.method_10855().size());
        for (class_2561 sibling : text.method_10855()) writeText(buf, sibling);
    }

    static class_2561 readText(class_9129 buf) {
        class_5250 text;
        if (buf.readUnsignedByte() == 1) {
            String key = buf.method_10800(32767);
            List<Object> args = new ArrayList<>();
            for (int i = buf.method_10816(); i > 0; i--) args.add(buf.readBoolean() ? readText(buf) : buf.method_10800(32767));
            text = class_2561.method_43469(key, args.toArray());
        } else {
            text = class_2561.method_43470(buf.method_10800(32767));
        }
        int color = buf.readInt();
        if (color != -1) text.method_10862(class_2583.field_24360.method_27703(new class_5251(color)));
        for (int i = buf.method_10816(); i > 0; i--) text.method_10852(readText(buf));
        return text;
    }
}

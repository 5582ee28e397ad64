// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a packet buffer over a netty ByteBuf, with var-ints, strings, UUIDs, ids, positions and NBT.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wraps a ByteBuf instead of extending ByteBuf as Minecraft's PacketByteBuf does, so plain ByteBuf
 * calls go through unwrap().
 */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    /** The buffer this one reads and writes. */
    public ByteBuf unwrap() {
        return buf;
    }

    /** How many bytes a var-int takes. */
    public static int method_10815(int value) {
        for (int i = 1; i < 5; i++) if ((value & -1 << i * 7) == 0) return i;
        return 5;
    }

    public int method_10816() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalArgumentException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public class_2540 method_10804(int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public class_2540 method_10788(String string, int maxLength) {
        // Over-long strings throw IllegalArgumentException in this stub, where Minecraft's
        // PacketByteBuf throws netty's EncoderException.
        if (string.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // Bad lengths throw IllegalArgumentException in this stub, where Minecraft throws netty's
        // DecoderException.
        if (length > maxLength * 3)
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        String string = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (string.length() > maxLength)
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        return string;
    }

    public UUID method_10790() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public class_2540 method_10797(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public byte[] method_10803(int maxSize) {
        int length = method_10816();
        // Minecraft throws DecoderException for an oversized array, not IllegalArgumentException.
        if (length > maxSize) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return bytes;
    }

    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** Writes x in 26 bits, z in 26 bits and y in 12 bits of one long. */
    public class_2540 method_10807(class_2338 pos) {
        buf.writeLong(((long) pos.method_10263() & 0x3FFFFFFL) << 38 | ((long) pos.method_10260() & 0x3FFFFFFL) << 12 | (long) pos.method_10264() & 0xFFFL);
        return this;
    }

    public class_2338 method_10811() {
        long packed = buf.readLong();
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public class_2540 method_10812(class_2960 id) {
        return method_10788(id.toString(), 32767);
    }

    public class_2960 method_10810() {
        return class_2960.method_60654(method_10800(32767));
    }

    /** Reads a nameless NBT compound: a type byte, then the payload; null for an empty (end) tag. */
    public class_2487 method_10798() {
        // No size limit applies in this stub, while Minecraft's readNbt caps the read with an
        // NbtSizeTracker of 2 MiB. Read failures surface here as UncheckedIOException and
        // non-compound tags as IllegalArgumentException, not as netty's EncoderException or
        // DecoderException.
        try {
            byte type = buf.readByte();
            if (type == 0) return null;
            class_2520 element = class_2520.read(type, new ByteBufInputStream(buf));
            if (element instanceof class_2487 compound) return compound;
            throw new IllegalArgumentException("Not a compound tag: " + element);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_2540 method_52964(boolean value) {
        buf.writeBoolean(value);
        return this;
    }

    public class_2540 method_52997(int value) {
        buf.writeByte(value);
        return this;
    }

    public class_2540 method_53002(int value) {
        buf.writeInt(value);
        return this;
    }

    public class_2540 method_52974(long value) {
        buf.writeLong(value);
        return this;
    }

    public class_2540 method_52983(byte[] bytes) {
        buf.writeBytes(bytes);
        return this;
    }

    public class_2540 method_52979(byte[] bytes) {
        buf.readBytes(bytes);
        return this;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public byte readByte() {
        return buf.readByte();
    }

    public short readUnsignedByte() {
        return buf.readUnsignedByte();
    }

    public int readInt() {
        return buf.readInt();
    }

    public long readLong() {
        return buf.readLong();
    }

    public boolean isReadable() {
        return buf.isReadable();
    }

    public int readableBytes() {
        return buf.readableBytes();
    }
}

// Stand-in for Minecraft's NbtElement (intermediary class_2520): one NBT value; reads and writes the binary NBT format.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte method_10711();

    /** Writes the payload (without type byte or name). */
    void method_10713(DataOutput out) throws IOException;

    /** Reads the payload of an element of the given type. */
    static class_2520 read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 1 -> new class_2481(in.readByte());
            case 4 -> new class_2503(in.readLong());
            case 6 -> new class_2489(in.readDouble());
            case 8 -> class_2519.method_23256(in.readUTF());
            case 9 -> class_2499.read(in);
            case 10 -> class_2487.read(in);
            case 11 -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new class_2495(values);
            }
            case 12 -> {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                yield new class_2501(values);
            }
            default -> throw new IOException("Unsupported NBT type " + type);
        };
    }
}

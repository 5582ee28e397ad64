// Stand-in for Minecraft's NbtLongArray (intermediary class_2501): a long array NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) {
        this.value = value;
    }

    public long[] method_10615() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 12;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long v : value) out.writeLong(v);
    }
}

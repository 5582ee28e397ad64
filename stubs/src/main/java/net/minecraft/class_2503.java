// Stand-in for Minecraft's NbtLong (intermediary class_2503): a long NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2503 extends class_2514 {
    private final long value;

    public class_2503(long value) {
        this.value = value;
    }

    @Override
    public byte method_10711() {
        return 4;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public long method_10699() {
        return value;
    }

    @Override
    public double method_10697() {
        return value;
    }
}

// Stand-in for Minecraft's NbtDouble (intermediary class_2489): a double NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2489 extends class_2514 {
    private final double value;

    public class_2489(double value) {
        this.value = value;
    }

    @Override
    public byte method_10711() {
        return 6;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public long method_10699() {
        return (long) Math.floor(value);
    }

    @Override
    public double method_10697() {
        return value;
    }
}

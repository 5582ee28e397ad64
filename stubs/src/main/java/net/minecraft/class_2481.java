// Stand-in for Minecraft's NbtByte (intermediary class_2481): a byte NBT value (also booleans).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2481 extends class_2514 {
    private final byte value;

    public class_2481(byte value) {
        this.value = value;
    }

    @Override
    public byte method_10711() {
        return 1;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeByte(value);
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

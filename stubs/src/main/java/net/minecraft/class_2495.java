// Stand-in for Minecraft's NbtIntArray (intermediary class_2495): an int array NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] method_10588() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }
}

// Stand-in for Minecraft's NbtString (intermediary class_2519): a string NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        // A null value is stored as is in this stub, whereas Minecraft's NbtString rejects null
        // with a NullPointerException.
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    public String method_10714() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 8;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeUTF(value);
    }
}

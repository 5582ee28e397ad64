// Stand-in for Minecraft's NbtCompound (intermediary class_2487): a string-keyed map of NBT values; getters give 0/""/empty when a key is missing or of another type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new HashMap<>();

    static class_2487 read(DataInput in) throws IOException {
        class_2487 compound = new class_2487();
        byte type;
        // Reads entries until the end tag with no size or depth limit, unlike Minecraft, which
        // counts bytes and nesting and throws past its limits.
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            compound.entries.put(key, class_2520.read(type, in));
        }
        return compound;
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public void method_10544(String key, long value) {
        entries.put(key, new class_2503(value));
    }

    public void method_25927(String key, UUID value) {
        entries.put(key, new class_2495(class_4844.method_26275(value)));
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 ints && ints.method_10588().length == 4;
    }

    public UUID method_25926(String key) {
        return class_4844.method_26276(((class_2495) entries.get(key)).method_10588());
    }

    public long method_10537(String key) {
        return entries.get(key) instanceof class_2514 n ? n.method_10699() : 0L;
    }

    public double method_10574(String key) {
        return entries.get(key) instanceof class_2514 n ? n.method_10697() : 0.0;
    }

    public boolean method_10577(String key) {
        return entries.get(key) instanceof class_2514 n && n.method_10698() != 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public int[] method_10561(String key) {
        return entries.get(key) instanceof class_2495 ints ? ints.method_10588() : new int[0];
    }

    public long[] method_10565(String key) {
        return entries.get(key) instanceof class_2501 longs ? longs.method_10615() : new long[0];
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** The list under {@code key} when its elements are of {@code type}, else an empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) return list;
        return new class_2499();
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            out.writeByte(entry.getValue().method_10711());
            out.writeUTF(entry.getKey());
            entry.getValue().method_10713(out);
        }
        out.writeByte(0);
    }
}

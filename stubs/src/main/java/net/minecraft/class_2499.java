// Stand-in for Minecraft's NbtList (intermediary class_2499): a list of NBT values of one type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();
    private byte type;

    static class_2499 read(DataInput in) throws IOException {
        class_2499 list = new class_2499();
        byte type = in.readByte();
        int size = in.readInt();
        for (int i = 0; i < size; i++) list.add(class_2520.read(type, in));
        return list;
    }

    /** The string at {@code index}, or "" when it is out of range or not a string. */
    public String method_10608(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2519 s ? s.method_10714() : "";
    }

    /** The type of the elements, 0 when empty. */
    public byte method_10601() {
        return type;
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // No type check here, unlike Minecraft, which throws when the element's type differs from
        // the list's.
        return values.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        if (type == 0) type = element.method_10711();
        else if (type != element.method_10711()) throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + type);
        values.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        // The element type stays after the last element goes; Minecraft resets it to 0 when the
        // list empties.
        return values.remove(index);
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(values.size());
        for (class_2520 element : values) element.method_10713(out);
    }
}

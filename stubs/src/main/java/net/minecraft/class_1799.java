// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item and a count; a stack without an item or count is empty.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public boolean method_31574(class_1792 item) {
        return !method_7960() && this.item == item;
    }

    public int method_7935(class_1309 user) {
        return method_7960() ? 0 : item.method_7881(this, user);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}

// Stand-in for Minecraft's PersistentState (intermediary class_18): data saved with a world as NBT when marked dirty.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    public void method_80() {
        dirty = true;
    }

    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean method_79() {
        return dirty;
    }

    /** How to create a state fresh and from saved NBT. */
    public record class_8645<T extends class_18>(Supplier<T> comp_1662, BiFunction<class_2487, class_7225.class_7874, T> comp_1663,
                                                  class_4284 comp_1664) {}
}

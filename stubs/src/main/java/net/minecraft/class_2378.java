// Stand-in for Minecraft's Registry (intermediary class_2378): ids, keys and raw ids of registered values.
package net.minecraft;

public interface class_2378<T> extends class_2359<T>, class_7225.class_7226<T> {
    /** The value registered under {@code id}, or null. */
    T method_10223(class_2960 id);

    /** The id of a registered value, or null. */
    class_2960 method_10221(T value);

    /** The entries, numbered by raw id. */
    class_2359<class_6880<T>> method_40295();

    static <T> T method_10230(class_2378<? super T> registry, class_2960 id, T value) {
        ((class_2370<? super T>) registry).add(id, value);
        return value;
    }
}

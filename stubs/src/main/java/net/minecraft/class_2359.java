// Stand-in for Minecraft's IndexedIterable (intermediary class_2359): values with raw int ids.
package net.minecraft;

public interface class_2359<T> extends Iterable<T> {
    /** The raw id of a value, -1 when it has none. */
    int method_10206(T value);

    T method_10200(int id);

    int method_10204();
}

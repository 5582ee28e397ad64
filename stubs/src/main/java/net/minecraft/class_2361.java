// Stand-in for Minecraft's IdList (intermediary class_2361): values numbered in the order they are added.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class class_2361<T> implements class_2359<T> {
    private final List<T> list = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public void add(T value) {
        ids.put(value, list.size());
        list.add(value);
    }

    @Override
    public int method_10206(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T method_10200(int id) {
        return id >= 0 && id < list.size() ? list.get(id) : null;
    }

    @Override
    public int method_10204() {
        return list.size();
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }
}

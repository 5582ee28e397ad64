// Stand-in for Minecraft's SimpleRegistry (intermediary class_2370): a registry filled by adding values under ids.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final List<T> rawIds = new ArrayList<>();
    private final Map<T, class_6880.class_6883<T>> entries = new IdentityHashMap<>();
    private final Map<class_2960, class_6880.class_6883<T>> byId = new HashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public class_6880.class_6883<T> add(class_2960 id, T value) {
        // Only a duplicate id is refused: the same value under a second id is added again, and
        // there is no freezing. Minecraft also rejects a duplicate value and adds nothing once
        // frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key);
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
        rawIds.add(value);
        entries.put(value, entry);
        byId.put(id, entry);
        return entry;
    }

    @Override
    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> entry = byId.get(id);
        return entry == null ? null : entry.comp_349();
    }

    @Override
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> entry = entries.get(value);
        return entry == null ? null : entry.method_40230().orElseThrow().method_29177();
    }

    @Override
    public class_6880<T> method_46747(class_5321<T> key) {
        class_6880.class_6883<T> entry = byId.get(key.method_29177());
        if (entry == null) throw new IllegalStateException("Missing key in " + this.key + ": " + key);
        return entry;
    }

    @Override
    public class_2359<class_6880<T>> method_40295() {
        return new class_2359<>() {
            @Override
            public int method_10206(class_6880<T> entry) {
                return rawIds.indexOf(entry.comp_349());
            }

            @Override
            public class_6880<T> method_10200(int id) {
                return id >= 0 && id < rawIds.size() ? entries.get(rawIds.get(id)) : null;
            }

            @Override
            public int method_10204() {
                return rawIds.size();
            }

            @Override
            public Iterator<class_6880<T>> iterator() {
                return rawIds.stream().<class_6880<T>>map(entries::get).iterator();
            }
        };
    }

    @Override
    public int method_10206(T value) {
        return rawIds.indexOf(value);
    }

    @Override
    public T method_10200(int id) {
        return id >= 0 && id < rawIds.size() ? rawIds.get(id) : null;
    }

    @Override
    public int method_10204() {
        return rawIds.size();
    }

    @Override
    public Iterator<T> iterator() {
        return rawIds.iterator();
    }
}

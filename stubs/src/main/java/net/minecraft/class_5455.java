// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): the registries of a world (biomes).
package net.minecraft;

import java.util.Map;

public class class_5455 implements class_7225.class_7874 {
    private final Map<class_5321<?>, class_2378<?>> registries;

    public class_5455(Map<class_5321<?>, class_2378<?>> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        class_2378<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (class_2378<T>) registry;
    }

    public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> key) {
        return method_30530(key);
    }
}

// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225): registry lookups handed to serializers.
package net.minecraft;

public interface class_7225 {
    /** Finds registries by key. */
    interface class_7874 {
    }

    /** Looks up entries of one registry. */
    interface class_7226<T> extends class_7225 {
        class_6880<T> method_46747(class_5321<T> key);
    }
}

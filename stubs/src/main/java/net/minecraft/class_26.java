// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): loads persistent states from <world>/data/<id>.dat and saves the dirty ones.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Path directory;
    private final class_7225.class_7874 registries;

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        T state = (T) loaded.get(id);
        if (state == null) {
            Path file = directory.resolve(id + ".dat");
            try {
                state = Files.exists(file)
                        ? type.comp_1663().apply(class_2507.readCompressed(file).method_10562("data"), registries)
                        : type.comp_1662().get();
            } catch (IOException e) {
                // A failed read throws in this stub, whereas Minecraft's PersistentStateManager
                // logs the error and creates a fresh state.
                throw new UncheckedIOException(e);
            }
            loaded.put(id, state);
        }
        return state;
    }

    public void method_125() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            class_18 state = entry.getValue();
            if (!state.method_79()) continue;
            class_2487 root = new class_2487();
            // No DataVersion is written or read in this stub, whereas Minecraft stores one and
            // runs data fixers on load.
            root.method_10566("data", state.method_75(new class_2487(), registries));
            try {
                Files.createDirectories(directory);
                class_2507.writeCompressed(root, directory.resolve(entry.getKey() + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            state.method_78(false);
        }
    }
}

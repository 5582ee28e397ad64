// Stand-in for Minecraft's TextureManager (intermediary class_1060): textures by id; unknown ids load their PNG from the resources, or the missing texture.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final class_3300 resources;

    public class_1060(class_3300 resources) {
        this.resources = resources;
    }

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, this::load);
    }

    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    private class_1044 load(class_2960 id) {
        try (InputStream in = resources.open(id)) {
            return new class_1043(class_1011.method_4309(in));
        } catch (IOException e) {
            // The missing texture: magenta and black 8x8 checks on 16x16.
            class_1011 missing = new class_1011(16, 16, false);
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) missing.method_4305(x, y, (x < 8) ^ (y < 8) ? 0xFFF800F8 : 0xFF000000);
            return new class_1043(missing);
        }
    }
}

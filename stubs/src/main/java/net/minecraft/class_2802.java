// Stand-in for Minecraft's ChunkManager (intermediary class_2802): the loaded chunks of a world, by position, and its light.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2802 {
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final class_3568 lighting;

    public class_2802(boolean hasSkyLight) {
        this.lighting = new class_3568(this, hasSkyLight);
    }

    private static long key(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** The loaded chunk at a chunk position, or null. */
    public class_2791 method_2857(int x, int z, class_2806 status, boolean create) {
        return chunks.get(key(x, z));
    }

    public class_3568 method_12130() {
        return lighting;
    }

    /** Told when the light of a section changed. */
    public void method_12247(class_1944 type, class_4076 pos) {
    }

    /** Adds a chunk; it and its neighbours are queued for a light update. */
    public void load(class_2818 chunk) {
        class_1923 pos = chunk.method_12004();
        chunks.put(key(pos.field_9181, pos.field_9180), chunk);
        lighting.method_15513(new class_2338(pos.field_9181 << 4, 0, pos.field_9180 << 4));
    }

    public void unload(int x, int z) {
        chunks.remove(key(x, z));
    }
}

// Stand-in for Minecraft's Heightmap (intermediary class_2902): per column of a chunk, the first free Y above the highest block matching its type.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private final class_2791 chunk;
    private final class_2903 type;

    public class_2902(class_2791 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
    }

    /** The Y above the highest matching block of column (x, z) (0-15), or the chunk's bottom when none matches. */
    public int method_12603(int x, int z) {
        class_2826[] sections = chunk.method_12006();
        int bottom = chunk.method_31607();
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].method_38292()) continue;
            for (int y = 15; y >= 0; y--) {
                if (type.blocks.test(sections[i].method_12254(x, y, z))) return bottom + (i << 4) + y + 1;
            }
        }
        return bottom;
    }

    public enum class_2903 {
        field_13202(state -> !state.method_26215()), // WORLD_SURFACE: any block
        field_13197(state -> !state.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110()
                || !state.method_26227().method_15769()); // MOTION_BLOCKING: blocks movement or holds fluid

        private final Predicate<class_2680> blocks;

        class_2903(Predicate<class_2680> blocks) {
            this.blocks = blocks;
        }
    }
}

// Stand-in for Minecraft's ChunkLightingView (intermediary class_3558): one kind of light (block or sky) of a world, kept per chunk section.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3558 {
    final Map<Long, class_2804> sections = new HashMap<>();
    private final int unlit;

    /** @param unlit the level read where no section data exists */
    class_3558(int unlit) {
        this.unlit = unlit;
    }

    /** The light of a section, or null when it has none. */
    public class_2804 method_15544(class_4076 pos) {
        return sections.get(class_4076.method_18685(pos.method_18674(), pos.method_10264(), pos.method_18687()));
    }

    public int method_15543(class_2338 pos) {
        class_2804 section = sections.get(class_4076.method_18685(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4));
        return section == null ? unlit : section.method_12139(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }
}

// Stand-in for Minecraft's SnowBlock (intermediary class_2488): layered snow; counts as solid on the map though it has no collision at one layer.
package net.minecraft;

import java.util.Set;

public class class_2488 extends class_2248 {
    public class_2488() {
        super(false, false, 0, class_3610.EMPTY, class_2464.field_11458, Set.of());
    }
}

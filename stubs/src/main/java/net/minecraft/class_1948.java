// Stand-in for Minecraft's SpawnHelper (intermediary class_1948): spawn rules.
package net.minecraft;

public final class class_1948 {
    private class_1948() {}

    /** Whether a mob fits inside a block: not a full opaque block and no fluid. */
    public static boolean method_8662(class_1922 world, class_2338 pos, class_2680 state, class_3610 fluidState, class_1299<?> type) {
        return (state.method_26220(world, pos).method_1110() || !state.isOpaque()) && fluidState.method_15769();
    }
}

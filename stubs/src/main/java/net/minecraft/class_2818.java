// Stand-in for Minecraft's WorldChunk (intermediary class_2818): a loaded chunk of a world; block changes go through method_12010.
package net.minecraft;

public class class_2818 extends class_2791 {
    private final class_1937 field_12858;

    /** An all-air chunk of {@code world} whose biomes are all plains. */
    public class_2818(class_1937 world, class_1923 pos) {
        super(pos, world.method_31607(), world.method_31600() - world.method_31607(),
                world.method_30349().method_30530(class_7924.field_41236).method_40295(),
                world.method_30349().method_30530(class_7924.field_41236).method_46747(class_1972.field_9451));
        this.field_12858 = world;
    }

    /**
     * Sets a block state and returns the one it replaced, or null when nothing changed. Light is updated when the
     * light the block gives or lets through changes.
     */
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        int index = method_31602(pos.method_10264());
        if (index < 0) return null;
        class_2680 old = sections[index].method_12256(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, state);
        if (old == state) return null;
        if (old.method_26213() != state.method_26213() || old.isOpaque() != state.isOpaque())
            field_12858.method_22336().method_15513(pos);
        return old;
    }
}

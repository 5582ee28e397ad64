// Stand-in for Minecraft's BlockState (intermediary class_2680): the one state of a block (no properties here); its id is in class_2248.field_10651.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public int method_26213() {
        return block.luminance;
    }

    public class_2464 method_26217() {
        return block.renderType;
    }

    public class_3610 method_26227() {
        return block.fluid;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return block.tags.contains(tag);
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.collides ? class_265.FULL : class_265.EMPTY;
    }

    /** Whether light passes through: false for full opaque blocks. */
    public boolean isOpaque() {
        return block.opaque;
    }

    /** Mobs may spawn on top of full opaque blocks that give less than 14 light. */
    public boolean method_26170(class_1922 world, class_2338 pos, class_1299<?> type) {
        return block.collides && block.opaque && block.luminance < 14;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(block) + "}";
    }
}

// Stand-in for Minecraft's FluidState (intermediary class_3610): the fluid a block state holds: none, water or lava.
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610(null), WATER = new class_3610(class_3486.field_15517),
            LAVA = new class_3610(class_3486.field_15518);
    private final class_6862<class_3610> tag;

    private class_3610(class_6862<class_3610> tag) {
        this.tag = tag;
    }

    public boolean method_15769() {
        return tag == null;
    }

    public boolean method_15767(class_6862<class_3610> tag) {
        return tag.equals(this.tag);
    }
}

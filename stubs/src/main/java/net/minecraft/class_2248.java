// Stand-in for Minecraft's Block (intermediary class_2248): a block type with its properties and default state; every state gets an id in field_10651.
package net.minecraft;

import java.util.Set;

public class class_2248 {
    public static final class_2361<class_2680> field_10651 = new class_2361<>();

    final boolean collides, opaque;
    final int luminance;
    final class_3610 fluid;
    final class_2464 renderType;
    final Set<class_6862<class_2248>> tags;
    private final class_2680 defaultState;

    /**
     * @param collides   whether entities collide with it (non-empty collision shape)
     * @param opaque     whether it is a full block that stops light
     * @param luminance  the light it gives, 0-15
     */
    public class_2248(boolean collides, boolean opaque, int luminance, class_3610 fluid, class_2464 renderType,
                      Set<class_6862<class_2248>> tags) {
        this.collides = collides;
        this.opaque = opaque;
        this.luminance = luminance;
        this.fluid = fluid;
        this.renderType = renderType;
        this.tags = tags;
        this.defaultState = new class_2680(this);
        field_10651.add(defaultState);
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}

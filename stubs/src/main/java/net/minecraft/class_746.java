// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player, with its network handler.
package net.minecraft;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(world, networkHandler.method_2877());
        this.field_3944 = networkHandler;
    }
}

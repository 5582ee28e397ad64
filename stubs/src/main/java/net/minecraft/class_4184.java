// Stand-in for Minecraft's Camera (intermediary class_4184): the eye position and rotation of the viewing entity this frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    /** Eye of the entity at the frame's tick delta, facing its yaw and pitch. */
    public void method_19321(class_1297 focused, float tickDelta) {
        class_243 feet = focused.method_30950(tickDelta);
        pos = new class_243(feet.field_1352, feet.field_1351 + focused.method_33571().field_1351 - focused.method_23318(), feet.field_1350);
        float yaw = focused.method_5705(tickDelta), pitch = focused.method_5695(tickDelta);
        rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180.0), -pitch * (float) (Math.PI / 180.0), 0.0F);
    }

    public class_243 method_19326() {
        return pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}

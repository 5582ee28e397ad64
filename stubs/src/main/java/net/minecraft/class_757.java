// Stand-in for Minecraft's GameRenderer (intermediary class_757): sets up the camera and projection of each world frame; drawing is inert.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color", class_290.field_1576);
    private static final class_5944 POSITION_TEX = new class_5944("position_tex", class_290.field_1585);
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color", class_290.field_1575);
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final Matrix4f projectionMatrix = new Matrix4f();

    public class_757(class_310 client) {
        this.client = client;
    }

    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    public static class_5944 method_34542() {
        return POSITION_TEX;
    }

    public static class_5944 method_34543() {
        return POSITION_TEX_COLOR;
    }

    public class_4184 method_19418() {
        return camera;
    }

    public Matrix4f method_22973(double fov) {
        class_1041 window = client.method_22683();
        return new Matrix4f().perspective((float) (fov * (Math.PI / 180.0)), (float) window.method_4489() / window.method_4506(), 0.05F,
                client.field_1690.method_42503().method_41753() * 16 * 4.0F);
    }

    public void method_22709(Matrix4f projection) {
        projectionMatrix.set(projection);
    }

    /** The world part of a frame: places the camera at the player's eye and loads the projection. */
    public void method_3188(class_9779 tickCounter) {
        float tickDelta = tickCounter.method_60637(true);
        if (client.field_1724 != null) camera.method_19321(client.field_1724, tickDelta);
        Matrix4f matrix4f = method_22973(70.0);
        method_22709(matrix4f);
    }
}

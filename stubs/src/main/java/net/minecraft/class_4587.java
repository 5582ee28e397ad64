// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of pose matrices (joml), so drawn positions can be worked out.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().field_21327.translate(x, y, z);
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_22905(float x, float y, float z) {
        // Scales only the position matrix; the game also updates the normal matrix when the scale
        // is uneven or negative, so normals from this stub stay unscaled.
        stack.getLast().field_21327.scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.getLast().field_21327.rotate(rotation);
        stack.getLast().field_21328.rotate(rotation);
    }

    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.field_21327), new Matrix3f(top.field_21328)));
    }

    public void method_22909() {
        stack.removeLast();
    }

    public class_4665 method_23760() {
        return stack.getLast();
    }

    // Stand-in for MatrixStack.Entry (intermediary class_4587.class_4665).
    public static final class class_4665 {
        final Matrix4f field_21327;
        final Matrix3f field_21328;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.field_21327 = position;
            this.field_21328 = normal;
        }

        public Matrix4f method_23761() {
            return field_21327;
        }
    }
}

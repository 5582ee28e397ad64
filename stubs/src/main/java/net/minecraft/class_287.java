// Stand-in for Minecraft's BufferBuilder (intermediary class_287): takes vertices and counts them; nothing is uploaded.
package net.minecraft;

import org.joml.Matrix4f;

public class class_287 {
    private final class_293.class_5596 drawMode;
    private int vertexCount;

    public class_287(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
    }

    public class_287 method_22912(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        return method_22912(x, y, z);
    }

    public class_287 method_22913(float u, float v) {
        return this;
    }

    public class_287 method_39415(int argb) {
        return this;
    }

    /** The finished mesh, or null when no vertex was added. */
    public class_9801 method_60794() {
        return vertexCount == 0 ? null : new class_9801(drawMode, vertexCount);
    }

    public class_9801 method_60800() {
        class_9801 built = method_60794();
        if (built == null) throw new IllegalStateException("BufferBuilder was empty");
        return built;
    }
}

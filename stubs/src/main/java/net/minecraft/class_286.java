// Stand-in for Minecraft's BufferRenderer (intermediary class_286): draws a built mesh; inert.
package net.minecraft;

public final class class_286 {
    private class_286() {
    }

    public static void method_43433(class_9801 buffer) {
        buffer.close();
    }
}

// Stand-in for Minecraft's Window (intermediary class_1041): framebuffer size, GUI scale and the GLFW handle (0 without a window).
package net.minecraft;

/**
 * Sizes and scale are fixed at construction here; Minecraft's Window updates them on resize and on
 * scale changes.
 */
public class class_1041 {
    private final long handle;
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final double scaleFactor;

    public class_1041(long handle, int framebufferWidth, int framebufferHeight, double scaleFactor) {
        this.handle = handle;
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public long method_4490() {
        return handle;
    }

    public int method_4489() {
        return framebufferWidth;
    }

    public int method_4506() {
        return framebufferHeight;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / scaleFactor);
    }
}

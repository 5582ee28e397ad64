// Stand-in for Minecraft's NativeImage (intermediary class_1011): an RGBA image held as ABGR ints, read from and written to PNG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

public final class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * useStb is ignored and the size is not checked; Minecraft's NativeImage allocates native
     * memory, zeroed only with useStb, and rejects a width or height below 1.
     */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Bad PNG image");
        class_1011 image = new class_1011(read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < image.height; y++)
            for (int x = 0; x < image.width; x++) image.pixels[y * image.width + x] = swapRedBlue(read.getRGB(x, y));
        return image;
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException {
        return method_4309(new ByteArrayInputStream(bytes));
    }

    /** ARGB to ABGR and back. */
    private static int swapRedBlue(int color) {
        return color & 0xFF00FF00 | (color >> 16 & 0xFF) | (color & 0xFF) << 16;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        return y * width + x;
    }

    public int method_4315(int x, int y) {
        return pixels[index(x, y)];
    }

    public void method_4305(int x, int y, int color) {
        pixels[index(x, y)] = color;
    }

    private void write(OutputStream out) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) image.setRGB(x, y, swapRedBlue(pixels[y * width + x]));
        if (!ImageIO.write(image, "png", out)) throw new IOException("No PNG writer");
    }

    public void method_4314(Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            write(out);
        }
    }

    public void method_4325(File file) throws IOException {
        method_4314(file.toPath());
    }

    /** The pixels little-endian as RGBA bytes, the layout GL uploads and reads. */
    ByteBuffer rgbaBytes() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(pixels);
        return buffer;
    }

    /** Reads level of the bound GL texture into this image (nothing without a GL context). */
    public void method_4327(int level, boolean removeAlpha) {
        // Off the render thread this stub leaves the pixels as they were; Minecraft's NativeImage
        // asserts that it is on the render thread and throws.
        if (RenderSystem.isOnRenderThread()) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
            buffer.asIntBuffer().get(pixels);
        }
        if (removeAlpha) for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
    }

    /**
     * Closing frees nothing here and the pixels stay usable; Minecraft's NativeImage frees its
     * memory and throws on later pixel access.
     */
    @Override
    public void close() {
    }

    // Stand-in for NativeImage.InternalFormat (intermediary class_1011.class_1013).
    public enum class_1013 {
        /**
         * Only RGBA exists here; Minecraft's InternalFormat also has RGB, RG and RED.
         */
        field_5012(GL11.GL_RGBA);

        public final int glConstant;

        class_1013(int glConstant) {
            this.glConstant = glConstant;
        }
    }
}

/*
 * Reads PNG images through ImageIO to report their size and to decode a zoomed window around a
 * point given as fractions of width and height. region turns point and zoom into a pixel
 * rectangle. view decodes only that rectangle with subsampling and scales it down when its longer
 * side still exceeds the target edge. prepare uses both to write a full-frame thumbnail. The
 * static initializer turns off ImageIO's disk cache, a global ImageIO setting applied when the
 * class loads.
 */
package com.norlario.community;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class ImageTiles {
    static { ImageIO.setUseCache(false); }

    public record Dimensions(int width, int height) {}
    public record Region(int x, int y, int width, int height) {}

    /**
     * Window size is the image size divided by zoom, with zoom below 1 treated as 1, and the
     * corner is clamped so the window stays inside. Example: 1000x500 with u=v=0.5 and zoom 2
     * gives w=500, h=250, x=clamp(250,0,500)=250, y=clamp(125,0,250)=125.
     */
    public static Region region(int width, int height, double u, double v, double zoom) {
        int w = Math.max(1, (int) (width / Math.max(1.0, zoom)));
        int h = Math.max(1, (int) (height / Math.max(1.0, zoom)));
        return new Region(
            (int) Math.clamp(u * width - w / 2.0, 0, width - w),
            (int) Math.clamp(v * height - h / 2.0, 0, height - h),
            w, h);
    }

    /**
     * Only the first reader ImageIO finds is used, and any format other than PNG fails with
     * png_only. The reader is disposed in finally, and try-with-resources closes the stream.
     */
    public static Dimensions dimensions(Path original) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(original.toFile())) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) throw new IOException("invalid_image");
            ImageReader reader = readers.next();
            try {
                if (!reader.getFormatName().equalsIgnoreCase("png")) throw new IOException("png_only");
                reader.setInput(in);
                int w = reader.getWidth(0), h = reader.getHeight(0);
                if (w <= 0 || h <= 0) throw new IOException("invalid_image");
                return new Dimensions(w, h);
            } finally { reader.dispose(); }
        }
    }

    public static BufferedImage view(Path original, double u, double v, double zoom) throws IOException {
        return view(original, u, v, zoom, 512);
    }

    public static BufferedImage view(Path original, double u, double v, double zoom, int edge)
        throws IOException {
        // Out-of-range edges are clamped to 128..3072 rather than rejected.
        edge = Math.clamp(edge, 128, 3072);
        try (ImageInputStream in = ImageIO.createImageInputStream(original.toFile())) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) throw new IOException("invalid_image");
            ImageReader reader = readers.next();
            try {
                if (!reader.getFormatName().equalsIgnoreCase("png")) throw new IOException("png_only");
                reader.setInput(in);
                int w = reader.getWidth(0), h = reader.getHeight(0);
                // The product is computed in long so a large width cannot overflow int, and it is
                // checked before any pixels are decoded.
                if (w * 16L > Runtime.getRuntime().maxMemory() / 3) {
                    throw new IOException("decoder_memory");
                }
                Region region = region(w, h, u, v, zoom);
                ImageReadParam param = reader.getDefaultReadParam();
                param.setSourceRegion(new Rectangle(region.x, region.y, region.width, region.height));
                // Integer division floors, so the decoded image can still be larger than edge.
                // Example: a 4000x2000 region with edge 512 gives sampling 7 and decodes 572x286,
                // which the resize below brings to 512x256.
                int sampling = (int) Math.max(1, (long) Math.max(region.width, region.height) / edge);
                param.setSourceSubsampling(sampling, sampling, 0, 0);
                BufferedImage image = reader.read(0, param);
                // Images already within edge come back as decoded, so small regions are never
                // enlarged.
                if (Math.max(image.getWidth(), image.getHeight()) <= edge) return image;
                double factor = edge / (double) Math.max(image.getWidth(), image.getHeight());
                BufferedImage resized = new BufferedImage(
                    Math.max(1, (int) Math.round(image.getWidth() * factor)),
                    Math.max(1, (int) Math.round(image.getHeight() * factor)),
                    BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = resized.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                graphics.drawImage(image, 0, 0, resized.getWidth(), resized.getHeight(), null);
                graphics.dispose();
                image.flush();
                return resized;
            } finally { reader.dispose(); }
        }
    }

    /**
     * dimensions runs first, so a non-PNG or zero-size image fails before the full decode. The
     * returned size is the original's, not the thumbnail's.
     */
    public static Dimensions prepare(Path original, Path thumbnail) throws IOException {
        Dimensions size = dimensions(original);
        BufferedImage image = view(original, .5, .5, 1);
        Files.createDirectories(thumbnail.getParent());
        if (!ImageIO.write(image, "PNG", thumbnail.toFile())) throw new IOException("invalid_image");
        return size;
    }

    private ImageTiles() {}
}

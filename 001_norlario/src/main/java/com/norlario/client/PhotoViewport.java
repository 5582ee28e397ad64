package com.norlario.client;

final class PhotoViewport {
    record Size(double width, double height) {}

    static Size fit(double sourceWidth, double sourceHeight, double boxWidth, double boxHeight) {
        // Uniform fit. For example, 200×100 into 100×100 gives factor 0.5, so 100×50.
        double factor = Math.min(boxWidth / sourceWidth, boxHeight / sourceHeight);
        return new Size(sourceWidth * factor, sourceHeight * factor);
    }

    /** Clamps the view center so the visible area stays inside the image; images that fit are centered. */
    static double center(double requested, double scaledSize, double viewport) {
        // An image no larger than the viewport stays centred.
        if (scaledSize <= viewport) return 0.5D;
        // Half the visible fraction. For example, viewport 100 over 400 gives 0.125, so the center
        // stays in 0.125–0.875.
        double half = viewport / (2D * scaledSize);
        return Math.clamp(requested, half, 1D - half);
    }

    /** Eases the zoom toward the target, snapping once it is close enough. */
    static double zoom(double current, double target, double elapsedSeconds) {
        if (Math.abs(current - target) < .001D) return target;
        // Elapsed time is capped at 0.05 s so a long frame cannot overshoot.
        return current + (target - current) * (1D - Math.exp(-18D * Math.clamp(elapsedSeconds, 0D, .05D)));
    }

    /** Returns the normalized start of the visible span, kept inside the image. */
    static double tileStart(double center, double zoom) {
        // Visible fraction of the image. Zoom below 1 is treated as 1.
        double source = 1D / Math.max(1D, zoom);
        return Math.clamp(center - source / 2D, 0D, 1D - source);
    }
}

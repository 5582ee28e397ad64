package dev.selvevel.render;

import dev.selvevel.Projection;
import dev.selvevel.render.gpu.MapCanvas;

import net.minecraft.class_332;

/**
 * Map markers: the player arrow.
 */
public final class Markers {

    private Markers() {}

    /**
     * The player: a notched arrow drawn as a dark shadow, a white body and a
     * coloured fill. {@code x, y} is the arrow's center, {@code screenYaw} its
     * heading in degrees, foreshortened vertically by the projection.
     */
    public static void player(class_332 graphics, float x, float y, float screenYaw, float size) {
        double yaw = Math.toRadians(screenYaw);
        double dx = -Math.sin(yaw);
        // Only the vertical component is scaled by the projection. Normalising afterwards keeps
        // the arrow length at its size whatever the heading.
        double dy = Math.cos(yaw) * Projection.sin();
        double mag = Math.sqrt(dx * dx + dy * dy);
        dx /= mag;
        dy /= mag;
        // Drawn largest first, so each smaller arrow covers the middle of the one before and
        // leaves it as an outline.
        arrow(graphics, x, y, dx, dy, size + 1.6f, 0xE0101418);     // shadow
        arrow(graphics, x, y, dx, dy, size, 0xFFFFFFFF);            // white body
        arrow(graphics, x, y, dx, dy, size * 0.55f, 0xFF3FA9F5);    // fill
    }

    private static void arrow(class_332 graphics, float cx, float cy, double dx, double dy, float s, int color) {
        // (-dy, dx) is the heading turned by 90 degrees.
        double px = -dy; // unit perpendicular on the screen plane
        double py = dx;
        float tipX = (float) (cx + dx * s), tipY = (float) (cy + dy * s);
        float lX = (float) (cx - dx * s * 0.75 + px * s * 0.70);
        float lY = (float) (cy - dy * s * 0.75 + py * s * 0.70);
        float rX = (float) (cx - dx * s * 0.75 - px * s * 0.70);
        float rY = (float) (cy - dy * s * 0.75 - py * s * 0.70);
        float nX = (float) (cx - dx * s * 0.35), nY = (float) (cy - dy * s * 0.35); // trailing notch
        // Outline order is tip, right wing, notch, left wing. The wings sit 0.75 s back and 0.70 s
        // to each side; the notch sits 0.35 s back.
        MapCanvas.of(graphics).solid(
                new float[]{tipX, tipY, rX, rY, nX, nY, lX, lY}, color);
    }
}

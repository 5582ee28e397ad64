package dev.selvevel.waypoint;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Projects world positions to screen coordinates, using the matrices and camera position
 * captured for the last frame.
 */
public final class WorldProjection {

    private static final Matrix4f WORLD = new Matrix4f();
    private static @Nullable class_243 camera;

    private WorldProjection() {
    }

    /**
     * Remember this frame's projection times view rotation, and the camera position.
     */
    public static void capture(Matrix4fc projection, Matrix4fc viewRotation, class_243 cameraPos) {
        // This holds rotation only, with no translation, so positions must be given relative to
        // the camera, as project does.
        WORLD.set(projection).mul(viewRotation);
        camera = cameraPos;
    }

    /**
     * Screen position for a world position in a [width] by [height] area, or null when it is
     * behind or too close to the camera, or no frame has been captured.
     */
    public static float @Nullable [] project(double x, double y, double z, float width, float height) {
        // The camera is read once so the null check and the use see the same value. Subtraction
        // happens in double because above 2^24 (about 16.7 million) float steps are 2 blocks
        // apart.
        class_243 cam = camera;
        if (cam == null) {
            return null;
        }
        // Relative to the camera before narrowing to float.
        Vector4f clip = WORLD.transform(new Vector4f(
                (float) (x - cam.field_1352), (float) (y - cam.field_1351), (float) (z - cam.field_1350), 1.0F));
        // A w at or below 0.05 is behind or nearly at the camera plane, and dividing by it would
        // mirror the point or blow it up.
        if (clip.w <= 0.05F) {
            return null;
        }
        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;
        // Normalised device coordinates to pixels, with y growing downwards.
        float px = (ndcX + 1.0F) / 2.0F * width;
        // For example, ndc (0, 0) lands at the centre (width/2, height/2), and ndcY = 1 gives py =
        // 0, the top edge. Points off to the side can fall outside 0..width; only those behind the
        // camera are rejected.
        float py = (1.0F - ndcY) / 2.0F * height;
        return new float[]{px, py};
    }

    public static @Nullable class_243 camera() {
        return camera;
    }
}

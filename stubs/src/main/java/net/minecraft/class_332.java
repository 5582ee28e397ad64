// Stand-in for Minecraft's DrawContext (intermediary class_332): draws GUI elements (inert), but keeps the text and textures drawn this frame with their screen positions.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    /** One piece of text as it would appear: screen position after the pose, and its ARGB colour. */
    public record DrawnText(String text, int x, int y, int color) {}

    /** One texture drawn: its id, and its top-left screen position and size after the pose. */
    public record DrawnTexture(class_2960 texture, int x, int y, int width, int height) {}

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> drawn = new ArrayList<>();
    private final List<DrawnTexture> textures = new ArrayList<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    /** The text drawn since the last clear, in drawing order. */
    public List<DrawnText> drawnText() {
        return List.copyOf(drawn);
    }

    public void clearDrawnText() {
        drawn.clear();
        textures.clear();
    }

    /** The textures drawn since the last clear, in drawing order. */
    public List<DrawnTexture> drawnTextures() {
        return List.copyOf(textures);
    }

    private void recordTexture(class_2960 texture, int x, int y, int width, int height) {
        Vector3f from = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        Vector3f to = matrices.method_23760().method_23761().transformPosition(new Vector3f(x + width, y + height, 0));
        int x1 = Math.round(from.x), y1 = Math.round(from.y), x2 = Math.round(to.x), y2 = Math.round(to.y);
        int[] scissor = scissors.peek();
        // A texture wholly outside the active scissor rectangle is clipped away.
        if (scissor != null && (x2 <= scissor[0] || y2 <= scissor[1] || x1 >= scissor[2] || y1 >= scissor[3])) return;
        textures.add(new DrawnTexture(texture, x1, y1, x2 - x1, y2 - y1));
    }

    private void record(String text, int x, int y, int color) {
        if (text.isEmpty()) return;
        Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        int sx = Math.round(at.x), sy = Math.round(at.y);
        int[] scissor = scissors.peek();
        // Text starting outside the active scissor rectangle is clipped away.
        if (scissor != null && (sx < scissor[0] || sy < scissor[1] || sx >= scissor[2] || sy >= scissor[3])) return;
        drawn.add(new DrawnText(text, sx, sy, color));
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_51452() {
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void method_44380() {
        scissors.pop();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        recordTexture(texture, x, y, width, height);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        recordTexture(texture, x, y, width, height);
    }

    /** An item's icon: its texture ({@code <namespace>:textures/item/<path>.png}) at 16 x 16; nothing for an empty stack. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        recordTexture(class_2960.method_60655(id.method_12836(), "textures/item/" + id.method_12832() + ".png"), x, y, 16, 16);
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y, color);
        return x + renderer.method_1727(text) + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, class_327.string(text), x, y, color, shadow);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
        method_51447(renderer, List.of(text.method_30937()), x, y);
    }

    public void method_51447(class_327 renderer, List<class_5481> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) method_51430(renderer, lines.get(i), x + 12, y - 12 + i * 10, -1, true);
    }
}

/*
 * Loads the screen contour of the 1448×1086 phone artwork and uses it to hit-test points and to
 * paint inside or outside it. The JSON holds one span per image row. Image pixels are halved to
 * GUI units, then scaled and offset by the PhoneScreen's scale, left and top. shade fills the
 * spans with a colour, and bezel covers everything outside them with a texture stretched over the
 * whole image, so both depend on the same screen placement.
 */
package com.norlario.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;

/** Contorno de la pantalla en las imágenes de 1448x1086. */
final class MapAperture {
    /**
     * Each row is {y, start x, end x} in image pixels with the end exclusive; contains assumes
     * consecutive y values starting at the first row.
     */
    private final int[][] rows;
    private final int minX;
    private final int minY;
    private final int maxX;
    private final int maxY;

    MapAperture() {
        try (var reader = new InputStreamReader(class_310.method_1551()
                .method_1478().open(class_2960.method_60655("norlario", "map_aperture.json")),
                StandardCharsets.UTF_8)) {
            var input = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("rows");
            rows = new int[input.size()][3];
            // Any failure, including an empty rows array when rows[0] is read, ends as the
            // IllegalStateException below.
            int left = Integer.MAX_VALUE;
            int right = 0;
            for (int i = 0; i < rows.length; i++) {
                var row = input.get(i).getAsJsonArray();
                for (int j = 0; j < 3; j++) {
                    rows[i][j] = row.get(j).getAsInt();
                }
                left = Math.min(left, rows[i][1]);
                right = Math.max(right, rows[i][2]);
            }
            minX = left;
            maxX = right;
            minY = rows[0][0];
            // maxY is exclusive: one past the last row's y.
            maxY = rows[rows.length - 1][0] + 1;
        } catch (Exception error) {
            throw new IllegalStateException("Cannot load Smart Rotom screen contour", error);
        }
    }

    double left() { return minX / 2.0; }
    double top() { return minY / 2.0; }
    double right() { return maxX / 2.0; }
    double bottom() { return maxY / 2.0; }

    boolean contains(double x, double y) {
        // GUI units are doubled back to image pixels, so y = 100.3 gives floor(200.6) = 200, minus
        // minY, as the row index.
        int index = (int) Math.floor(y * 2.0) - minY;
        return index >= 0 && index < rows.length
                && x * 2.0 >= rows[index][1] && x * 2.0 < rows[index][2];
    }

    void shade(class_332 graphics, PhoneScreen screen, int color) {
        graphics.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34540);
        var buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1576);
        for (int[] row : rows) {
            // Each span becomes one quad one image pixel tall, in the same placement that vertex
            // uses for the bezel.
            float x0 = screen.left + row[1] * 0.5f * screen.scale;
            float x1 = screen.left + row[2] * 0.5f * screen.scale;
            float y0 = screen.top + row[0] * 0.5f * screen.scale;
            float y1 = screen.top + (row[0] + 1) * 0.5f * screen.scale;
            buffer.method_22912(x0, y0, 0.0f).method_39415(color);
            buffer.method_22912(x0, y1, 0.0f).method_39415(color);
            buffer.method_22912(x1, y1, 0.0f).method_39415(color);
            buffer.method_22912(x1, y0, 0.0f).method_39415(color);
        }
        class_286.method_43433(buffer.method_60800());
        RenderSystem.disableBlend();
    }

    void bezel(class_332 graphics, PhoneScreen screen) {
        graphics.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, class_2960.method_60655(
                "norlario", "textures/gui/fondo_vacio.png"));
        var buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1575);
        // Bands above the first row and below the last row cover the full width; the loop then
        // covers the left and right of each row's span.
        quad(buffer, screen, 0, 0, 1448, minY);
        quad(buffer, screen, 0, maxY, 1448, 1086);
        for (int[] row : rows) {
            quad(buffer, screen, 0, row[0], row[1], row[0] + 1);
            quad(buffer, screen, row[2], row[0], 1448, row[0] + 1);
        }
        class_286.method_43433(buffer.method_60800());
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static void quad(class_287 buffer, PhoneScreen screen,
                             int x0, int y0, int x1, int y1) {
        // Empty rectangles, such as the left band of a span that starts at x = 0, emit no
        // vertices.
        if (x0 == x1 || y0 == y1) {
            return;
        }
        vertex(buffer, screen, x0, y0);
        vertex(buffer, screen, x0, y1);
        vertex(buffer, screen, x1, y1);
        vertex(buffer, screen, x1, y0);
    }

    private static void vertex(class_287 buffer, PhoneScreen screen, int x, int y) {
        // Texture coordinates are image pixels divided by the artwork size, so the texture
        // stretches over the whole 1448×1086 area.
        buffer.method_22912(screen.left + x * 0.5f * screen.scale,
                        screen.top + y * 0.5f * screen.scale, 0.0f)
                .method_22913(x / 1448.0f, y / 1086.0f)
                .method_39415(-1);
    }
}

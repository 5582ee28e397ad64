/*
 * Draws a marker for each visible waypoint of the current dimension over the world view and
 * reveals the name of the one nearest the screen centre. Each frame first picks that focused
 * waypoint and stores its id in a static field that carries over to the next frame. It then draws
 * each waypoint near the screen as a bordered coloured dot with a glyph and its distance. line
 * draws each text row centred on the marker, inside its own pose push and pop.
 */
package com.norlario.client;

import dev.selvevel.ServerRules;
import dev.selvevel.Settings;
import dev.selvevel.render.MapIcons;
import dev.selvevel.waypoint.Waypoint;
import dev.selvevel.waypoint.WaypointStore;
import dev.selvevel.waypoint.WorldProjection;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Iconos de waypoints proyectados al mundo: puntos de colores sobre CADA waypoint visible del mundo
 * actual (marcadores y muertes), con el centro de la pantalla encima revelando nombre + distancia.
 * Un punto por waypoint, sin volcado en masa.
 */
public final class CompactWaypointHud {
    private static UUID focused;

    private CompactWaypointHud() {}

    public static void render(class_332 graphics) {
        class_310 minecraft = class_310.method_1551();
        WaypointStore store = WaypointStore.get();
        // When any of these checks fails the focus is cleared, so a waypoint is not still focused
        // when the overlay comes back.
        if (minecraft.field_1724 == null || minecraft.field_1687 == null || store == null
                || !Settings.get().waypointsInWorld || minecraft.field_1690.field_1842 || !ServerRules.minimapAllowed()) {
            focused = null;
            return;
        }
        class_243 eye = WorldProjection.camera();
        if (eye == null) {
            return;
        }
        float width = graphics.method_51421();
        float height = graphics.method_51443();
        class_327 font = minecraft.field_1772;
        // Waypoints are looked up by the id string of the current level's dimension.
        List<Waypoint> points = store.in(minecraft.field_1687.method_27983().method_29177().toString());

        // Foco: el waypoint más cercano al centro (máx ~22 px); con él encima se ve el nombre.
        Waypoint hovered = null;
        double best = Double.MAX_VALUE;
        for (Waypoint point : points) {
            if (!point.visible) {
                continue;
            }
            float[] projected = WorldProjection.project(point.x + 0.5, point.y + 1, point.z + 0.5, width, height);
            if (projected == null) {
                continue;
            }
            double distance = Math.hypot(projected[0] - width / 2f, projected[1] - height / 2f);
            // The waypoint focused last frame keeps focus out to 30 px while others must come
            // within 22 px, so a marker sitting near the edge doesn't flicker in and out of focus.
            double threshold = point.id.equals(focused) ? 30.0 : 22.0;  // histéresis: no parpadea al borde
            if (distance < threshold && distance < best) {
                best = distance;
                hovered = point;
            }
        }
        // With no candidate in range the focus is dropped.
        focused = hovered == null ? null : hovered.id;

        double scale = minecraft.method_22683().method_4495();
        for (Waypoint point : points) {
            if (!point.visible) {
                continue;
            }
            float[] projected = WorldProjection.project(point.x + 0.5, point.y + 1, point.z + 0.5, width, height);
            // Only markers more than 16 px outside the screen are skipped, so dots partly past the
            // edge still draw.
            if (projected == null || projected[0] < -16 || projected[1] < -16
                    || projected[0] > width + 16 || projected[1] > height + 16) {
                continue;
            }
            double dx = point.x + 0.5 - eye.field_1352;
            double dy = point.y + 1 - eye.field_1351;                        // altura del emblema
            double dz = point.z + 0.5 - eye.field_1350;
            // Straight-line distance from the camera to the marker point (block centre, one block
            // up); offsets of 3, 4 and 12 give 13 m.
            long meters = Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
            // Snap a píxel de la GUI real.
            float x = (float) (Math.rint(projected[0] * scale) / scale);
            // With a scale factor of 2, a projected 100.3 becomes rint(200.6) / 2 = 100.5.
            float y = (float) (Math.rint(projected[1] * scale) / scale);
            graphics.method_51452();  // vaciar lo diferido
            var pose = graphics.method_51448();
            pose.method_22903();
            pose.method_46416(x, y, 0.0F);
            // The 10 px dark disc under the 8 px coloured one leaves a 1 px border around it.
            MapIcons.dot(graphics, 0, 0, 10f, 0xD0101418);
            MapIcons.dot(graphics, 0, 0, 8f, point.color);
            int rgb = point.color;
            // Perceived brightness with 0.299/0.587/0.114 weights picks dark ink on light dots;
            // yellow 0xFFFF00 scores about 226, so its glyph is drawn dark.
            double brightness = 0.299 * ((rgb >> 16) & 0xFF) + 0.587 * ((rgb >> 8) & 0xFF) + 0.114 * (rgb & 0xFF);
            int ink = brightness > 155 ? 0xFF182330 : 0xFFF5FAFD;
            // Death waypoints show a cross glyph instead of their label.
            line(graphics, point.kind == Waypoint.Kind.DEATH ? "\u271d" : point.label(), -2.5f, 0.6f, ink, false);
            if (point.id.equals(focused)) {
                // The name is cut to 110 px of font width before the 0.65 scaling.
                String name = font.method_27523(point.name, 110);
                line(graphics, name, 8, 0.65f, 0xFFF4F9FC, true);
                line(graphics, meters + " m", 16, 0.60f, 0xFFBDD1DC, true);
            } else {
                line(graphics, meters + " m", 8, 0.60f, 0xFFDBE8EF, true);
            }
            graphics.method_51452();
            pose.method_22909();
        }
    }

    // Texto pequeño centrado en x, con fondo translúcido opcional.
    private static void line(class_332 graphics, String text, float y, float scale, int color, boolean backdrop) {
        class_327 font = class_310.method_1551().field_1772;
        int width = font.method_1727(text);
        var pose = graphics.method_51448();
        pose.method_22903();
        // Shifting left by half the scaled width before scaling centres the text on the marker's
        // x.
        pose.method_46416(-width * scale / 2f, y, 0.0F);
        pose.method_22905(scale, scale, 1.0F);
        if (backdrop) {
            // The backdrop is drawn in unscaled font units, so it scales with the text and pads it
            // by 2 units on each side.
            graphics.method_25294(-2, -1, width + 2, 9, 0x7509121C);
        }
        graphics.method_51433(font, text, 0, 0, color, false);
        graphics.method_51452();
        pose.method_22909();
    }
}

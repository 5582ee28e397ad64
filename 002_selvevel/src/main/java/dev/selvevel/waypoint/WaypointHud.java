/*
 * Runs every frame and draws nothing unless a player, level, store, the waypointsInWorld setting
 * and the server's minimap rule all allow it. The camera position is taken once from
 * WorldProjection and reused for every waypoint's distance. WorldProjection.project supplies each
 * screen position. Each marker is a ringed dot with a small label, and the text line below it
 * always carries the rounded distance.
 */
package dev.selvevel.waypoint;

import dev.selvevel.ServerRules;
import dev.selvevel.Settings;
import dev.selvevel.compat.HudElement;
import dev.selvevel.render.MapIcons;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * Draws the visible waypoints of the current dimension as markers over the world, labelled with their
 * distance and, near the crosshair or close by, their name.
 */
public final class WaypointHud implements HudElement {

	private static final float NAME_RADIUS = 40.0F;
	private static final double NAME_DISTANCE = 48.0;

	@Override
	public void render(final class_332 graphics, final class_9779 deltaTracker) {
		class_310 mc = class_310.method_1551();
		class_746 player = mc.field_1724;
		WaypointStore store = WaypointStore.get();
		if (player == null || mc.field_1687 == null || store == null || !Settings.get().waypointsInWorld || mc.field_1690.field_1842 || !ServerRules.minimapAllowed()) {
			return;
		}
		class_243 eye = WorldProjection.camera();
		if (eye == null) {
			return;
		}

		float width = graphics.method_51421();
		float height = graphics.method_51443();
		class_327 font = mc.field_1772;

		// Waypoints are looked up by the level's dimension identifier in string form.
		List<Waypoint> waypoints = store.in(mc.field_1687.method_27983().method_29177().toString());
		for (Waypoint waypoint : waypoints) {
			if (!waypoint.visible) {
				continue;
			}
			// The target point is the block's horizontal centre one block above its y, used for
			// both distance and projection.
			double dx = waypoint.x + 0.5D - eye.field_1352;
			double dy = waypoint.y + 1.0D - eye.field_1351;
			double dz = waypoint.z + 0.5D - eye.field_1350;
			float[] screen = WorldProjection.project(waypoint.x + 0.5D, waypoint.y + 1.0D, waypoint.z + 0.5D, width, height);
			// A null projection skips the waypoint.
			if (screen == null) {
				continue;
			}
			float sx = screen[0];
			float sy = screen[1];
			// A 20-pixel margin lets markers partly past an edge still draw; one at x = -25 is
			// skipped.
			if (sx < -20 || sy < -20 || sx > width + 20 || sy > height + 20) {
				continue;
			}

			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
			float size = 11.0F;
			MapIcons.dot(graphics, sx, sy, size + 2.5F, 0xD0101418);
			MapIcons.dot(graphics, sx, sy, size, waypoint.color);
			// Death waypoints show a cross instead of their label.
			String label = waypoint.kind == Waypoint.Kind.DEATH ? "\u271d" : waypoint.label();
			graphics.method_51448().method_22903();
			graphics.method_51448().method_46416(sx, sy - 3.0F, 0.0F);
			graphics.method_51448().method_22905(0.75F, 0.75F, 1.0F);
			graphics.method_25300(font, label, 0, 0, WaypointOverlay.textColour(waypoint.color));
			graphics.method_51448().method_22909();

			// Distance rounds to whole metres, so 12.5 becomes "13 m".
			String text = Math.round(distance) + " m";
			// The name is added only near the crosshair or when the waypoint is close.
			boolean nearCrosshair = Math.hypot(sx - width / 2.0F, sy - height / 2.0F) < NAME_RADIUS;
			// Within 40 pixels of the screen centre, or under 48 blocks away, the name goes in
			// front, as in "Home · 120 m".
			if (nearCrosshair || distance < NAME_DISTANCE) {
				text = waypoint.name + " \u00b7 " + text;
			}
			int w = font.method_1727(text);
			int tx = Math.round(sx - w / 2.0F);
			// Text is centred under the dot and starts 3 pixels below its lower edge: with size 11
			// that is sy + 8.5, rounded.
			int ty = Math.round(sy + size / 2.0F + 3.0F);
			// The backing box pads 2 pixels on each side and spans ty - 1 to ty + 9.
			graphics.method_25294(tx - 2, ty - 1, tx + w + 2, ty + 9, 0x80000000);
			graphics.method_51433(font, text, tx, ty, 0xFFFFFFFF, false);
		}
	}
}

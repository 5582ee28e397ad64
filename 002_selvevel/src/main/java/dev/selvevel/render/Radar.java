package dev.selvevel.render;

import com.google.common.collect.Iterables;

import dev.selvevel.Projection;
import dev.selvevel.Settings;
import dev.selvevel.TrackedPlayers;
import dev.selvevel.render.gpu.MapCanvas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5354;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;

/**
 * Radar blips over the map — players, neutral, hostile and passive mobs — with
 * a height caret for what is well above or below you, names on the fullscreen
 * view, and a lookup for the blip under the cursor.
 */
public final class Radar {
	public enum Kind {
		/**
		 * Constant order matters: the sort in collect and the priority in under both use the
		 * ordinal.
		 */
		PASSIVE(0xFF62D96B), NEUTRAL(0xFFF2C14E), HOSTILE(0xFFEF4B4B), PLAYER(0xFFFFFFFF);

		final int color;

		Kind(int color) {this.color = color;}
	}

	public record Blip(class_1297 entity, Kind kind, float x, float y, double dy, float size) {}

	/** Height difference beyond which a blip gets an above/below caret. */
	private static final double CARET_HEIGHT = 3;

	private Radar() {}

	/** Who belongs on the radar; null for anything that is not a player or a mob. */
	public static @Nullable Kind kind(class_1297 entity) {
		// The first match wins, so a type matching several checks gets the earliest kind.
		if (entity instanceof class_742) return Kind.PLAYER;
		if (entity instanceof class_5354) return Kind.NEUTRAL;
		if (entity instanceof class_1569) return Kind.HOSTILE;
		if (entity instanceof class_1308) return Kind.PASSIVE;
		return null;
	}

	/**
	 * The blips for a view: the level's loaded entities plus the tracked players
	 * that are not loaded, within the radar's height range and the view's bounds.
	 */
	public static List<Blip> collect(MapViewport.View view, float partialTick, boolean fullscreen) {
		class_310 mc = class_310.method_1551();
		class_638 level = mc.field_1687;
		class_746 self = mc.field_1724;
		List<Blip> blips = new ArrayList<>();
		if (level == null || self == null) return blips;

		double selfY = self.method_30950(partialTick).field_1351;
		Settings settings = Settings.get();
		double range = settings.radarRange;
		// Blips up to 12 pixels outside the view are kept so edge blips can still draw partly,
		// clipped by the scissor in draw.
		float margin = 12f;
		// Tracked players come after the level's entities, once they are no longer loaded there.
		for (class_1297 entity : Iterables.concat(level.method_18112(), TrackedPlayers.unloaded(level))) {
			if (entity == self || !entity.method_5805() || entity.method_5756(self)) continue;
			Kind kind = kind(entity);
			if (kind == null || !shown(kind, settings)) continue;

			class_243 pos = entity.method_30950(partialTick);
			double dy = pos.field_1351 - selfY;
			// Only the vertical distance is limited here; the horizontal cut is the view bounds
			// below.
			if (Math.abs(dy) > range) continue;
			float x = view.screenX(pos.field_1352);
			float y = view.screenY(Projection.v(pos.field_1351, pos.field_1350));
			if (x < view.x() - margin || y < view.y() - margin
					|| x > view.x() + view.width() + margin || y > view.y() + view.height() + margin) continue;

			blips.add(new Blip(entity, kind, x, y, dy, size(kind, view.zoom(), fullscreen)));
		}
		// The sort is stable, so within a kind the collection order stays, and higher kinds are
		// drawn later, on top.
		blips.sort(Comparator.comparingInt(b -> b.kind().ordinal()));
		return blips;
	}

	private static boolean shown(Kind kind, Settings settings) {
		return switch (kind) {
			case PASSIVE -> settings.radarPassive;
			case NEUTRAL -> settings.radarNeutral;
			case HOSTILE -> settings.radarHostile;
			case PLAYER -> settings.radarPlayers;
		};
	}

	private static float size(Kind kind, double zoom, boolean fullscreen) {
		// At zoom 2 a fullscreen player is 8 (6 raised to the minimum) and a mob 4.4; at zoom 4,
		// 12 and 8.8.
		if (kind == Kind.PLAYER) return fullscreen ? (float)Math.max(8, Math.min(16, zoom * 3)) : 7f;
		return fullscreen ? (float)Math.max(4, Math.min(9, zoom * 2.2)) : 4f;
	}

	/**
	 * Draws the radar layer. {@code players} selects the pass: only player blips
	 * when true, only the other blips when false.
	 */
	public static void draw(class_332 graphics, MapViewport.View view, List<Blip> blips, boolean fullscreen, boolean players) {
		// Clips every blip to the view; the matching call at the end ends this clipping.
		graphics.method_44379(view.x(), view.y(), view.x() + view.width(), view.y() + view.height());
		class_327 font = class_310.method_1551().field_1772;
		for (Blip blip : blips) {
			// One call draws only players, another only the rest, so players can be layered
			// separately.
			if ((blip.kind() == Kind.PLAYER) != players) continue;
			int alpha = alphaFor(blip.dy());
			float s = blip.size();

			if (blip.kind() == Kind.PLAYER && blip.entity() instanceof class_742 player) {
				float x0 = blip.x() - s / 2f;
				float y0 = blip.y() - s / 2f;
				// dark badge behind the player's face
				MapIcons.dot(graphics, blip.x(), blip.y(), s * 1.55f, withAlpha(0xFF101418, alpha));
				graphics.method_51448().method_22903();
				graphics.method_51448().method_46416(x0, y0, 0f);
				// The face is drawn 8 units wide, so scaling by s/8 makes it s pixels.
				graphics.method_51448().method_22905(s / 8f, s / 8f, 1f);
				MapCanvas.of(graphics).playerFace(player, 0, 0, 8, withAlpha(0xFFFFFFFF, alpha));
				graphics.method_51448().method_22909();
				if (fullscreen) {
					String name = player.method_5477().getString();
					int w = font.method_1727(name), tx = Math.round(blip.x() - w / 2f), ty = Math.round(blip.y() + s * 0.75f + 2);
					graphics.method_25294(tx - 2, ty - 1, tx + w + 2, ty + 9, 0x90000000);
					graphics.method_51433(font, name, tx, ty, withAlpha(0xFFFFFFFF, alpha), false);
				}
			} else if (MobFaces.has(blip.entity())) {
				// the mob's face in a kind-coloured frame
				int box = Math.round(s * 1.6f);
				int x0 = Math.round(blip.x() - box / 2f), y0 = Math.round(blip.y() - box / 2f);
				graphics.method_25294(x0 - 1, y0 - 1, x0 + box + 1, y0 + box + 1, withAlpha(blip.kind().color, alpha));
				graphics.method_25294(x0, y0, x0 + box, y0 + box, withAlpha(0xFF101418, alpha));
				// If MobFaces.draw returns false, for example with no texture found, a plain dot
				// is drawn over the empty frame.
				if (!MobFaces.draw(graphics, blip.entity(), x0 + box / 2f, y0 + box / 2f, box - 2, withAlpha(0xFFFFFFFF, alpha))) {
					MapIcons.dot(graphics, blip.x(), blip.y(), s, withAlpha(blip.kind().color, alpha));
				}
			} else {
				MapIcons.dot(graphics, blip.x(), blip.y(), s + 2, withAlpha(0xE0101418, alpha));
				MapIcons.dot(graphics, blip.x(), blip.y(), s, withAlpha(blip.kind().color, alpha));
			}

			// A downward caret when the entity is below, an upward one when above.
			if (Math.abs(blip.dy()) > CARET_HEIGHT) {
				float caret = Math.max(4f, s * 0.7f);
				float cx = blip.x() + s * 0.55f + caret * 0.3f, cy = blip.y() - s * 0.45f;
				MapIcons.caret(graphics, cx, cy, caret + 2, withAlpha(0xE0101418, alpha), blip.dy() < 0);
				MapIcons.caret(graphics, cx, cy, caret, withAlpha(0xFFFFFFFF, alpha), blip.dy() < 0);
			}
		}
		graphics.method_44380();
	}

	/**
	 * The blip under the cursor, if any. A higher kind wins over a lower one,
	 * players above all; within a kind, the nearest wins.
	 */
	public static @Nullable Blip under(List<Blip> blips, double mouseX, double mouseY) {
		Blip best = null;
		double bestDist = Double.MAX_VALUE;
		for (Blip blip : blips) {
			double dx = blip.x() - mouseX;
			double dy = blip.y() - mouseY;
			double d = Math.sqrt(dx * dx + dy * dy);
			// The hit area is the blip's radius plus 3 pixels.
			if (d > blip.size() / 2 + 3) continue;
			// && binds tighter than ||: the nearer blip wins only within the same kind.
			if (best == null || blip.kind().ordinal() > best.kind().ordinal()
					|| blip.kind() == best.kind() && d < bestDist) {
				best = blip;
				bestDist = d;
			}
		}
		return best;
	}

	/** e.g. "Zombie \u00b7 47 m \u00b7 3 above" */
	public static class_2561 describe(Blip blip, class_1297 viewer) {
		int distance = Math.round(blip.entity().method_5739(viewer));
		int dy = (int)Math.round(blip.dy());
		// dy is rounded first, so a difference of 0.4 shows no height text.
		String height = dy > 0 ? " \u00b7 " + dy + " above" : dy < 0 ? " \u00b7 " + -dy + " below" : "";
		return class_2561.method_43473().method_10852(blip.entity().method_5476())
				.method_27693(" \u00b7 " + distance + " m" + height);
	}

	private static int alphaFor(double dy) {
		// Full alpha within 8 blocks up or down; at 28 it is 128, and from 30 on it stays at 115.
		double fade = Math.max(0, Math.abs(dy) - 8) / 40;
		return (int)Math.round(255 * Math.max(0.45, 1 - fade));
	}

	private static int withAlpha(int argb, int alpha) {
		// Scales the colour's own alpha: 0xE0 at alpha 128 gives 112. >>> keeps the top byte from
		// sign extension.
		int a = (argb >>> 24) * alpha / 255;
		return a << 24 | argb & 0x00FFFFFF;
	}
}

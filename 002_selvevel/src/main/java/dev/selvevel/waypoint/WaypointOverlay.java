package dev.selvevel.waypoint;

import dev.selvevel.Projection;
import dev.selvevel.render.MapIcons;
import dev.selvevel.render.MapViewport;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.jspecify.annotations.Nullable;

/// The drawing and the hit-testing for waypoint pins, shared by both map screens.
///
/// A pin outside the viewport is pulled in to its border and drawn with an arrow pointing outward
/// rather than hidden.
public final class WaypointOverlay {
  /// A pin resolved to screen space; `clamped` when it was pulled in to the border.
  public record Pin(Waypoint waypoint, float x, float y, float size, boolean clamped) {
  }

  private WaypointOverlay() {
  }

  /// Lays the pins out for this frame.
  public static List<Pin> layout(
    MapViewport.View view, List<Waypoint> waypoints, boolean fullscreen) {
    var pins = new ArrayList<Pin>();

    // Smaller on the minimap.
    final float size = fullscreen ? 14 : 10;
    // The viewport shrunk by the dot's radius and a margin: a pin is clamped the moment its *dot*
    // would leave it, not its anchor.
    final float inset = size / 2 + 3;

    final var cx = view.x() + view.width() / 2f;
    final var cy = view.y() + view.height() / 2f;
    final var halfW = view.width() / 2f - inset;
    final var halfH = view.height() / 2f - inset;

    for (final var waypoint : waypoints) {
      if (!waypoint.visible) continue;
      // The 0.5 offset aims at the centre of the block rather than its corner.
      final var x = view.screenX(waypoint.x + 0.5);
      final var y = view.screenY(Projection.v(waypoint.y, waypoint.z + 0.5));

      final var dx = x - cx;
      final var dy = y - cy;
      // reach is the pin's position measured against the inset rectangle, with 1 on its border.
      // Dividing dx and dy by it slides the pin back along the line from the centre. For example,
      // with halfW 100, halfH 50, dx 300 and dy 50, reach is 3 and the pin lands at (100, 16.7)
      // from the centre.
      final var reach = Math.max(Math.abs(dx) / halfW, Math.abs(dy) / halfH);

      if (reach > 1f)
        pins.add(new Pin(waypoint, cx + dx / reach, cy + dy / reach, size * 0.85f, true));
      else
        pins.add(new Pin(waypoint, x, y, size, false));
    }

    return pins;
  }

  /// Draws pins already laid out, on top of the map.
  public static void draw(
    class_332 g,
    MapViewport.View view,
    List<Pin> pins,
    boolean fullscreen,
    @Nullable Pin hovered) {
    final var mc = class_310.method_1551();
    final var font = mc.field_1772;

    // Drawing is clipped to the viewport until the matching call at the end.
    g.method_44379(view.x(), view.y(), view.x() + view.width(), view.y() + view.height());

    final var cx = view.x() + view.width() / 2f;
    final var cy = view.y() + view.height() / 2f;

    for (final var pin : pins) {
      final var waypoint = pin.waypoint();
      final var s = pin.size();

      // Clamped pins point the way to the waypoint, drawn outlined in the waypoint's own colour.
      if (pin.clamped()) {
        final var angle = Math.atan2(pin.y() - cy, pin.x() - cx);
        // The arrow sits 0.62 of the pin size out from the dot's centre, so it clears the dot on
        // the outward side.
        final var ax = (float) (pin.x() + Math.cos(angle) * s * 0.62);
        final var ay = (float) (pin.y() + Math.sin(angle) * s * 0.62);
        // The dark, thicker arrow goes down first so the coloured one covers it and leaves only a
        // rim.
        MapIcons.arrow(g, ax, ay, s * 0.55f, angle, 0xE0101418, 1.6f);
        MapIcons.arrow(g, ax, ay, s * 0.55f, angle, waypoint.color, 0);
      }

      // The dark disc is 2.5 pixels wider, leaving a ring of about 1.25 pixels around the coloured
      // dot.
      MapIcons.dot(g, pin.x(), pin.y(), s + 2.5f, 0xF0101418);
      MapIcons.dot(g, pin.x(), pin.y(), s, waypoint.color);

      // The glyph is scaled down to fit inside the dot.
      final var glyph = waypoint.kind == Waypoint.Kind.DEATH ? "✝" : waypoint.label();
      // Max(5, ...) keeps an empty or very narrow glyph from dividing by zero or by a tiny width.
      // For example, a 14-pixel pin with a 6-pixel glyph stays at scale 1. A clamped 8.5-pixel pin
      // with a 12-pixel label scales to 5.5 / 12, about 0.46.
      final var textScale = Math.min(1f, (s - 3) / Math.max(5, font.method_1727(glyph)));
      g.method_51448().method_22903();
      // The glyph is raised by about half its scaled height so it sits centred on the dot.
      g.method_51448().method_46416(pin.x(), pin.y() - 3.5f * textScale, 0f);
      g.method_51448().method_22905(textScale, textScale, 1f);
      g.method_25300(font, glyph, 0, 0, textColour(waypoint.color));
      g.method_51448().method_22909();

      // Names only on the full map, for the hovered pin or when zoomed in.
      if (fullscreen && !pin.clamped() && (pin == hovered || view.zoom() >= 2.0)) {
        final var w = font.method_1727(waypoint.name);
        final var tx = Math.round(pin.x() - w / 2f);
        final var ty = Math.round(pin.y() + s / 2f + 3);
        g.method_25294(tx - 2, ty - 1, tx + w + 2, ty + 9, 0x90000000);
        g.method_51433(font, waypoint.name, tx, ty, 0xFFFFFFFF, false);
      }
    }

    g.method_44380();
  }

  /// The pin under the cursor, the nearest one where several overlap.
  public static @Nullable Pin under(List<Pin> pins, double mouseX, double mouseY) {
    Pin best = null;
    var bestDistance = Double.MAX_VALUE;
    for (final var pin : pins) {
      final var distance = Math.hypot(pin.x() - mouseX, pin.y() - mouseY);
      // The hit radius is the dot's radius plus 2 pixels of slack. Where pins overlap, the one
      // nearest the cursor wins.
      if (distance <= pin.size() / 2f + 2 && distance < bestDistance) {
        best = pin;
        bestDistance = distance;
      }
    }
    return best;
  }

  /// The waypoint's name, its distance from `viewer` and how far above or below it lies.
  public static class_2561 describe(Waypoint waypoint, class_1657 viewer) {
    final var distance =
      (int)
        Math.round(waypoint.distanceTo(viewer.method_23317(), viewer.method_23318(), viewer.method_23321()));
    final var dy = (int) Math.round(waypoint.y - viewer.method_23318());
    // Differences of 2 blocks or less are left unsaid.
    final var height =
      dy > 2 ? " · " + dy + " above" : dy < -2 ? " · " + -dy + " below" : "";
    return class_2561.method_43470(waypoint.name + " · " + distance + " m" + height);
  }

  /// Near-black or white, by perceived luminance.
  static int textColour(int argb) {
    final var r = (argb >> 16) & 0xFF;
    final var g = (argb >> 8) & 0xFF;
    final var b = argb & 0xFF;
    // These are the Rec. 601 luma weights, against a threshold of 160 out of 255. For example,
    // yellow (255, 255, 0) scores about 226 and gets dark text. Blue (0, 0, 255) scores about 29
    // and gets white.
    return 0.299 * r + 0.587 * g + 0.114 * b > 160
      ? 0xFF101418
      : 0xFFFFFFFF;
  }
}

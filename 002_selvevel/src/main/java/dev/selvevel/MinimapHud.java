package dev.selvevel;

import dev.selvevel.compat.HudElement;
import dev.selvevel.render.MapLevel;
import dev.selvevel.render.MapViewport;
import dev.selvevel.render.Markers;
import dev.selvevel.render.Radar;
import dev.selvevel.waypoint.WaypointOverlay;
import dev.selvevel.waypoint.WaypointStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/** The corner map, drawn over the in-game HUD, with radar blips, waypoints, the player marker, an optional compass and
 *  coordinate/biome lines under it. */
public final class MinimapHud implements HudElement {
    /** Padding from the screen edges. */
    private static final int MARGIN = 6;

    /** Hotbar half-width (182 px): what a bottom corner has to stay clear of. */
    private static final int HOTBAR_HALF_WIDTH = 91;

    /** The smallest the minimap may be shrunk to when fitting. */
    private static final int SMALLEST = 64;

    /**
     * One viewport is kept for the life of the HUD element and reused every frame.
     */
    private final MapViewport viewport = new MapViewport();

    /** The cave layer currently drawn. */
    private int shownLayer;

    /**
     * False until the first frame that reaches layerToShow. That first frame takes the wanted
     * layer at once, with no hold.
     */
    private boolean showing;

    /** When the wanted layer first differed from {@link #shownLayer}, or -1 when it doesn't. */
    private long holdStart = -1L;

    /** How long the minimap may stay on the previous layer while the wanted one isn't ready yet. */
    private static final long LAYER_HOLD_MS = 3000L;

    @Override
    public void render(final class_332 graphics, final class_9779 deltaTracker) {
        final class_310 mc = class_310.method_1551();
        final MapSession session = MapSession.get();
        final class_746 player = mc.field_1724;
        final Settings settings = Settings.get();

        // Hidden with the HUD, over the map screen and container screens, and where the server forbids minimaps.
        if (session == null || player == null || mc.field_1687 == null || !settings.minimap
                || mc.field_1690.field_1842 || mc.field_1755 instanceof MapScreen
                || mc.field_1755 instanceof class_465<?>
                || !ServerRules.minimapAllowed()) {
            // A layer change still pending while the map is hidden restarts its hold timeout when
            // the map shows again.
            this.holdStart = -1L;
            return;
        }

        final float partialTick = deltaTracker.method_60637(true);
        final class_243 pos = player.method_30950(partialTick);
        int size = settings.minimapSize.pixels;
        final class_327 font = mc.field_1772;

        final List<String> info = infoLines(settings, player, mc);
        // Each info line takes 10 px, the same step the drawing loop below advances by.
        final int infoHeight = info.size() * 10;

        // A top-right map moves down below the status effect icons.
        final boolean right = settings.minimapCorner == Settings.Corner.TOP_RIGHT
                || settings.minimapCorner == Settings.Corner.BOTTOM_RIGHT;
        final boolean top = settings.minimapCorner == Settings.Corner.TOP_RIGHT
                || settings.minimapCorner == Settings.Corner.TOP_LEFT;
        // Only top corners make room for effect icons, and effectRows gives 0 for the left side.
        final int effects = top ? effectRows(player, right) : 0;

        size = fit(size, graphics.method_51421(), graphics.method_51443(), top, effects, infoHeight);
        final int x = right ? graphics.method_51421() - size - MARGIN : MARGIN;
        final int y = top ? MARGIN + effects : graphics.method_51443() - size - MARGIN - infoHeight;
        // With auto caves off, Integer.MIN_VALUE is the wanted layer. It goes through layerToShow
        // like any other value, so toggling auto caves is also subject to the hold.
        final int wantedLayer = settings.autoCaves ? session.autoLayer(player) : Integer.MIN_VALUE;
        // This view is built only to choose the layer. The view that is drawn differs from it only
        // in its layer.
        final MapViewport.View wanted = new MapViewport.View(x, y, size, size, pos.field_1352,
                Projection.v(pos.field_1351, pos.field_1350), settings.zoom(), wantedLayer);
        final int layer = layerToShow(session.map(), wanted);

        // Dark frame with a faint light inner edge.
        graphics.method_25294(x - 2, y - 2, x + size + 2, y + size + 2, 0xC0101418);
        // The frame is drawn before the map, which then covers its middle. This leaves a 2 px dark
        // ring with a 1 px light edge. For example, x=6 and size 128 give a frame from 4 to 136.
        graphics.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, 0x60FFFFFF);

        final MapViewport.View view = new MapViewport.View(x, y, size, size,
                pos.field_1352, Projection.v(pos.field_1351, pos.field_1350), settings.zoom(), layer);
        this.viewport.draw(graphics, session.map(), view);

        // Blips are collected once and drawn in two passes, with waypoints between them. Under
        // fair play the list is empty, so both passes draw nothing.
        final List<Radar.Blip> blips = ServerRules.radarAllowed()
                ? Radar.collect(view, partialTick, false) : List.of();
        Radar.draw(graphics, view, blips, false, false);

        final WaypointStore store = WaypointStore.get();
        if (store != null && settings.waypointsOnMap) {
            // Waypoints are looked up by the dimension id string.
            final String worldId = mc.field_1687.method_27983().method_29177().toString();
            WaypointOverlay.draw(graphics, view, WaypointOverlay.layout(view, store.in(worldId), false), false, null);
        }

        Radar.draw(graphics, view, blips, false, true);

        // The player marker sits at the map centre and is drawn after blips and waypoints, so it
        // stays on top.
        Markers.player(graphics, x + size / 2.0F, y + size / 2.0F, player.method_5705(partialTick), 5f);

        if (settings.compass) {
            compass(graphics, font, x, y, size);
        }

        // Info lines start 4 px under the map. In right corners they are right-aligned to the
        // map's right edge.
        int textY = y + size + 4;
        for (final String line : info) {
            final int w = font.method_1727(line);
            final int tx = right ? x + size - w : x;
            graphics.method_51433(font, line, tx, textY, 0xFFFFFFFF, true);
            textY += 10;
        }
    }

    /** Which cave layer to draw for {@code wanted}. A change of layer waits until the viewport can draw the new one
     *  ({@link MapViewport#ready}), at most {@link #LAYER_HOLD_MS}, and switches at once when the old layer shows nothing. */
    private int layerToShow(final MapLevel level, final MapViewport.View wanted) {
        final long now = System.currentTimeMillis();
        if (this.showing && wanted.layer() != this.shownLayer) {
            // The clock starts on the first differing frame. It keeps running if the wanted layer
            // changes again to yet another layer, and is cleared once the wanted layer matches the
            // shown one.
            if (this.holdStart < 0L) this.holdStart = now;
            final MapViewport.View shown = new MapViewport.View(wanted.x(), wanted.y(), wanted.width(), wanted.height(),
                    wanted.centerU(), wanted.centerV(), wanted.zoom(), this.shownLayer);
            // The switch happens when the new layer is ready, when the hold has run out, or when
            // the old layer would show nothing anyway.
            if (MapViewport.ready(level, wanted)
                    || now - this.holdStart > LAYER_HOLD_MS
                    || !MapViewport.showsAnything(level, shown)) {
                this.shownLayer = wanted.layer();
                this.holdStart = -1L;
            }
        } else {
            this.showing = true;
            this.shownLayer = wanted.layer();
            this.holdStart = -1L;
        }
        return this.shownLayer;
    }

    /** Shrink from the configured size until it fits the screen; never below {@link #SMALLEST}. Top corners fit the height left
     *  under the effect icons and info lines; bottom corners also fit between the hotbar and the screen edge. */
    private int fit(final int size, final int width, final int height, final boolean top, final int effects, final int infoHeight) {
        int fitted = size;
        if (top) {
            // For example, height 240, effects 26 and info 20 give 240−6−26−20−6−4 = 178, so LARGE
            // (176) still fits.
            fitted = Math.min(fitted, height - MARGIN - effects - infoHeight - MARGIN - 4);
        } else {
            // Width left beside the hotbar. For example, width 427 gives 213−91−12−4 = 106, so
            // MEDIUM and LARGE shrink to 106.
            final int leeway = width / 2 - HOTBAR_HALF_WIDTH - 12 - 4;
            fitted = Math.min(fitted, leeway);
            fitted = Math.min(fitted, height - infoHeight - 12);
        }
        // The SMALLEST floor takes precedence over the screen limits.
        return Math.max(SMALLEST, Math.min(size, fitted));
    }

    private void compass(final class_332 graphics, final class_327 font, final int x, final int y, final int size) {
        // North is the only red letter. S sits 9 px above the bottom edge so it stays inside the
        // map.
        letter(graphics, font, "N", x + size / 2, y + 1, 0xFFFF6B6B);
        letter(graphics, font, "S", x + size / 2, y + size - 9, 0xFFFFFFFF);
        letter(graphics, font, "W", x + 5, y + size / 2 - 4, 0xFFFFFFFF);
        letter(graphics, font, "E", x + size - 5, y + size / 2 - 4, 0xFFFFFFFF);
    }

    private void letter(final class_332 graphics, final class_327 font, final String letter,
                        final int cx, final int y, final int color) {
        final int w = font.method_1727(letter);
        // Backing box from 2 px left to 1 px right of the text, and from 1 px above it to 8 px
        // below the text's y.
        graphics.method_25294(cx - w / 2 - 2, y - 1, cx - w / 2 + w + 1, y + 8, 0xA0101418);
        graphics.method_51433(font, letter, cx - w / 2, y, color, false);
    }

    private List<String> infoLines(final Settings settings, final class_746 player, final class_310 mc) {
        final List<String> lines = new ArrayList<>();
        final class_2338 pos = player.method_24515();
        if (settings.coordinates) {
            lines.add(pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260());
        }
        if (settings.biome) {
            // The biome line is added only when the biome has a registry key.
            mc.field_1687.method_23753(pos).method_40230().ifPresent((key) -> {
                final class_2960 id = key.method_29177();
                final String translationKey = id.method_42093("biome");
                lines.add(class_2561.method_43471(translationKey).getString());
            });
        }
        return lines;
    }

    /** Height taken by the status effect icons in the top-right corner: one row for beneficial effects, two when any
     *  harmful effect shows. */
    private int effectRows(final class_746 player, final boolean right) {
        if (!right) {
            return 0;
        }
        boolean beneficial = false;
        boolean harmful = false;
        for (final class_1293 effect : player.method_6026()) {
            if (!effect.method_5592()) {
                continue;
            }
            if (effect.method_5579().comp_349().method_5573()) {
                beneficial = true;
            } else {
                harmful = true;
            }
        }
        // Each row of effect icons is 26 px tall.
        return harmful ? 52 : beneficial ? 26 : 0;
    }
}

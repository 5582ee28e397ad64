/*
 * Client-side store and renderer for waystone markers on the map. replaceAll puts a complete list
 * into an insertion-ordered map keyed by id and rebuilds an immutable per-dimension index; in and
 * draw only read that index. draw takes the current level's list, drops markers outside the cave
 * slice or outside the visible area between the map's bars, keeps at most one icon per grid cell,
 * and draws icons and names, then draws the hovered marker's name last. All state is static, and
 * clear resets all of it, including the lazily built icon.
 */
package com.norlario.client;

import dev.selvevel.Projection;
import dev.selvevel.render.MapViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;

/** Client-only Waystone projection over Selvevel's map model. */
public final class WaystoneMarkers {

    public record Marker(UUID id, class_2960 type, class_2960 dimension, class_2338 pos, class_2561 name) {}

    /**
     * Keyed by Marker id, so duplicate ids in one replaceAll list keep a single entry: the later
     * value replaces the earlier one, but the key keeps the earlier position in the order.
     */
    private static final Map<UUID, Marker> markers = new LinkedHashMap<>();
    /**
     * Immutable and only ever replaced as a whole, so the list handed out by in cannot change
     * under a caller.
     */
    private static Map<class_2960, List<Marker>> dimensions = Map.of();
    /** Collision cells of the last drawn frame; cleared on every draw. */
    private static final Set<Long> occupied = new HashSet<>();
    private static class_1799 icon;
    /** Test-only: icons actually drawn in the last frame (collisions and culls excluded). */
    private static int lastDrawn;

    private WaystoneMarkers() {}

    public static void replaceAll(List<Marker> list) {
        markers.clear();
        for (Marker marker : list) markers.put(marker.id, marker);
        reindex();
    }

    public static void clear() {
        markers.clear();
        dimensions = Map.of();
        occupied.clear();
        icon = null;
        lastDrawn = 0;
    }

    private static void reindex() {
        HashMap<class_2960, List<Marker>> groups = new HashMap<>();
        // Within each dimension, markers keep the order of the markers map.
        for (Marker marker : markers.values())
            groups.computeIfAbsent(marker.dimension, k -> new ArrayList<>()).add(marker);
        groups.replaceAll((key, list) -> List.copyOf(list));
        dimensions = Map.copyOf(groups);
    }

    public static List<Marker> in(class_2960 dimension) {
        // A dimension with no markers gets an empty immutable list instead of null.
        return dimensions.getOrDefault(dimension, List.of());
    }

    /** Test-only snapshot of the authoritative map. */
    public static List<Marker> snapshotForCheck() { return List.copyOf(markers.values()); }

    /** Test-only: icons drawn in the most recent frame. */
    public static int drawnForCheck() { return lastDrawn; }

    public static void draw(class_332 g, MapViewport.View view, float uiScale, int mouseX, int mouseY) {
        // The counter is reset before the early returns, so it reads 0 whenever nothing is drawn.
        lastDrawn = 0;
        // Without a level there is nothing to draw.
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        List<Marker> list = in(client.field_1687.method_27983().method_29177());
        if (list.isEmpty()) return;
        if (icon == null)
            icon = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("waystones", "waystone")));

        // Icon size depends only on uiScale and the preference, not on map zoom. With uiScale 0.5
        // it is max(4, 7) = 7 before the preference factor is applied.
        float size = Math.max(4, 14 * uiScale) * MapPreferences.waystoneIconScale(); // independent of zoom
        float textScale = Math.max(0.25f, 0.8f * uiScale);
        occupied.clear();
        Marker hovered = null; float hx = 0, hy = 0;
        for (Marker marker : list) {
            // With a cave layer set, only markers whose Y lies from layer - 64 to layer are kept;
            // layer 40 keeps Y from -24 to 40.
            if (view.layer() != Integer.MIN_VALUE && (marker.pos.method_10264() > view.layer()
                    || marker.pos.method_10264() < view.layer() - 64)) continue;
            float x = view.screenX(marker.pos.method_10263() + 0.5);
            // X and Z are taken at the block centre, and the vertical value passed to Projection.v
            // is two blocks above the marker.
            float y = view.screenY(Projection.v(marker.pos.method_10264() + 2, marker.pos.method_10260() + 0.5));
            // The culling bands are 34 * uiScale at the top and 20 * uiScale at the bottom, which
            // match RotomMapScreen's header and footer when uiScale is that screen's scale.
            if (x < view.x() || x > view.x() + view.width() || y < view.y() + 34 * uiScale
                    || y > view.y() + view.height() - 20 * uiScale) continue;
            // Hover is tested before the collision filter, so a marker whose icon is filtered can
            // still be hovered. When several markers overlap the cursor, the last one in the list
            // wins.
            boolean hover = Math.abs(mouseX - x) <= size / 2 + 2 && Math.abs(mouseY - y) <= size / 2 + 2;
            if (hover) { hovered = marker; hx = x; hy = y; }
            // floor(x / size) goes in the high 32 bits and floor(y / size) in the low 32 bits, so
            // each grid cell is one icon wide. With size 14, a marker at (30, 50) lands in cell
            // (2, 3), and the first marker in list order to claim a cell keeps it.
            long cell = ((long) Math.floor(x / size) << 32) ^ ((long) Math.floor(y / size) & 0xffffffffL);
            // Collision filter: a marker in an already occupied cell draws neither icon nor name.
            if (!occupied.add(cell)) continue;
            g.method_51452();
            g.method_51448().method_22903();
            g.method_51448().method_46416(x - size / 2, y - size / 2, 400);
            // The stack is scaled by size / 16 so the 16-pixel item render fills the icon box
            // placed at depth 400.
            g.method_51448().method_22905(size / 16, size / 16, 1);
            g.method_51427(icon, 0, 0);
            g.method_51452();
            g.method_51448().method_22909();
            lastDrawn++;
            name(g, marker.name, x, y + size / 2 + 2 * uiScale, textScale);
        }
        // The hovered waystone's name is always visible, even if its icon was filtered by proximity.
        if (hovered != null) name(g, hovered.name, hx, hy + size / 2 + 2 * uiScale, textScale);
    }

    private static void name(class_332 g, class_2561 text, float cx, float y, float scale) {
        class_327 font = class_310.method_1551().field_1772;
        float width = font.method_30880(text.method_30937());
        g.method_51452();
        g.method_51448().method_22903();
        // The label is centred under cx by shifting left half of its scaled width. The
        // method_25294 call covers -2..width+2 by -1..10 in unscaled text units before the text is
        // drawn.
        g.method_51448().method_46416(cx - width * scale / 2, y, 400);
        g.method_51448().method_22905(scale, scale, 1);
        g.method_25294(-2, -1, (int) Math.ceil(width) + 2, 10, 0xd3112538);
        g.method_51430(font, text.method_30937(), 0, 0, 0xfff2f7f8, false);
        g.method_51452();
        g.method_51448().method_22909();
    }
}

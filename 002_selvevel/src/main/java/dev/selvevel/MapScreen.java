/*
 * Draws the session's map over the area from 0,0 to field_22789 × field_22790, centred on a (u, v)
 * point at a zoom and an optional cave layer, and then adds radar blips, waypoint pins, the player
 * marker, a status bar and a help bar. While following is set, each draw recentres on the player,
 * clamps zoom to minZoom() and stores the view in lastView, which addWaypointAt and the accessors
 * read afterwards. Press, drag and release share pressX, pressY and dragged: moving more than 3
 * pixels turns a press into a pan. Otherwise a left release opens the pin under the cursor and a
 * right release adds a waypoint. Panning, cursor zoom and lookAt clear following, and Space sets
 * it again.
 */
package dev.selvevel;

import dev.selvevel.bake.BlockLooks;
import dev.selvevel.bake.MapPick;
import dev.selvevel.bake.Overlays;
import dev.selvevel.render.MapViewport;
import dev.selvevel.render.Markers;
import dev.selvevel.render.Radar;
import dev.selvevel.waypoint.Waypoint;
import dev.selvevel.waypoint.WaypointEditScreen;
import dev.selvevel.waypoint.WaypointListScreen;
import dev.selvevel.waypoint.WaypointOverlay;
import dev.selvevel.waypoint.WaypointStore;
import dev.selvevel.waypoint.Waypoints;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class MapScreen extends class_437 {
    /**
     * Zoom is screen pixels per map unit, since drag and scroll divide pixel offsets by it.
     * MIN_ZOOM applies only when minZoom() allows overviews; otherwise the floor is 0.5.
     */
    private static final double MIN_ZOOM = 0.04;
    private static final double MAX_ZOOM = 16.0;

    private final MapViewport viewport = new MapViewport();

    private double centerU;
    private double centerV;
    private double zoom = 2.0;
    /**
     * Integer.MIN_VALUE means no cave slice, so the map shows either the surface or the
     * under-the-roof view. Any other value is the y of the slice shown.
     */
    private int layer;
    private boolean following = true;

    private List<Radar.Blip> blips = List.of();
    private List<WaypointOverlay.Pin> pins = List.of();
    /**
     * View from the latest draw, null until the first draw; clicks are turned back into map
     * coordinates with it.
     */
    private MapViewport.@Nullable View lastView;

    /**
     * Press position used to tell a click from a drag. A pointer that moves more than 3 pixels
     * from here counts as a drag.
     */
    private double pressX;
    private double pressY;
    private boolean dragged;
    public MapScreen() {
        super(class_2561.method_43471("selvevel.screen.title"));
        // Start at the layer the session picks for the player.
        MapSession session = MapSession.get();
        class_746 player = class_310.method_1551().field_1724;
        // With no session or no player, the screen opens on the surface layer.
        this.layer = session != null && player != null
                ? session.autoLayer(player) : Integer.MIN_VALUE;
    }

    @Override
    protected void method_25426() {
        // Settings button 64 wide in the top-right corner, 14 high to match the status bar.
        method_37063(class_4185.method_46430(class_2561.method_43471("selvevel.settings.button"),
                        button -> field_22787.method_1507(new SettingsScreen(this)))
                .method_46434(field_22789 - 64, 0, 64, 14)
                .method_46431());
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // No background behind the map.
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // A server can lock the map mid-session; close the screen if it does.
        if (!ServerRules.minimapAllowed()) {
            method_25419();
            return;
        }
        MapSession session = MapSession.get();
        class_746 player = field_22787.field_1724;
        if (session == null || player == null) return;

        class_243 pos = player.method_30950(partialTick);
        double playerU = pos.field_1352;
        // U is the world x. V comes from Projection.v, which combines y and z.
        double playerV = Projection.v(pos.field_1351, pos.field_1350);
        if (following) {
            centerU = playerU;
            centerV = playerV;
        }
        // Clamped again every frame because minZoom() depends on layer and on overviews. For
        // example, moving from the surface to a cave slice raises a zoom of 0.1 to 0.5.
        zoom = Math.max(minZoom(), zoom);

        MapViewport.View view = new MapViewport.View(0, 0, field_22789, field_22790,
                centerU, centerV, zoom, layer);
        viewport.draw(graphics, session.map(), view, overlayBits(session));

        Radar.Blip hovered = null;
        // Reset each frame so that blips() is empty while ServerRules disallows the radar.
        blips = List.of();
        if (ServerRules.radarAllowed()) {
            blips = Radar.collect(view, partialTick, true);
            Radar.draw(graphics, view, blips, true, false);
            hovered = Radar.under(blips, mouseX, mouseY);
        }

        WaypointStore store = WaypointStore.get();
        // Pins come from store.in, keyed by the string taken from field_1687; they are empty when
        // there is no store or the waypointsOnMap setting is off.
        pins = store != null && Settings.get().waypointsOnMap
                ? WaypointOverlay.layout(view, store.in(field_22787.field_1687.method_27983().method_29177().toString()), true)
                : List.of();
        WaypointOverlay.Pin hoveredPin = WaypointOverlay.under(pins, mouseX, mouseY);
        WaypointOverlay.draw(graphics, view, pins, true, hoveredPin);
        // The second Radar.draw uses a final flag of true, while the earlier call used false, so
        // the two passes are layered around the pins.
        Radar.draw(graphics, view, blips, true, true);
        Markers.player(graphics, view.screenX(playerU), view.screenY(playerV),
                player.method_5705(partialTick), 6f);
        lastView = view;

        // Priority for method_47415 is a hovered player blip first, then a hovered pin, then any
        // other hovered blip.
        if (hovered != null && hovered.kind() == Radar.Kind.PLAYER) {
            method_47415(Radar.describe(hovered, player));
        } else if (hoveredPin != null) {
            method_47415(WaypointOverlay.describe(hoveredPin.waypoint(), player));
        } else if (hovered != null) {
            method_47415(Radar.describe(hovered, player));
        }

        String mode = layer != Integer.MIN_VALUE ? "Cave slice at y=" + layer
                : session.map().hasRoof() ? "Under the roof" : "Surface";
        // Status line: mode, block position, chunk count, and "baking" while
        // session.map().bakingCount() is above zero.
        String status = String.format("%s   \u00b7   %d, %d, %d   \u00b7   %d chunks%s",
                mode, player.method_31477(), player.method_31478(), player.method_31479(),
                session.map().chunkCount(),
                session.map().bakingCount() > 0 ? "   \u00b7   baking" : "");
        graphics.method_25294(0, 0, field_22789, 14, 0x90000000);
        graphics.method_51433(field_22793, status, 6, 3, 0xFFFFFFFF, false);

        String help = "Drag pan \u00b7 Scroll zoom \u00b7 Right-click add waypoint \u00b7 U waypoints \u00b7 C caves \u00b7 PgUp/PgDn slice \u00b7 Space recenter";
        graphics.method_25294(0, field_22790 - 14, field_22789, field_22790, 0x90000000);
        // Scales the help text down to fit field_22789 minus 12 pixels of margin, but never above
        // 1. For example, a field_22789 of 412 and text 600 wide gives a scale of 400/600 ≈ 0.667.
        float helpScale = Math.min(1f, (field_22789 - 12) / (float) field_22793.method_1727(help));
        graphics.method_51448().method_22903();
        // Shifts the line up by 4 × scale from 7 pixels above the bottom edge, so it stays inside
        // the 14-pixel bar at any scale.
        graphics.method_51448().method_46416(6, field_22790 - 7 - 4 * helpScale, 0);
        graphics.method_51448().method_22905(helpScale, helpScale, 1f);
        graphics.method_51433(field_22793, help, 0, 0, 0xFFC8D0DA, false);
        graphics.method_51448().method_22909();

        // The superclass draws last, so the settings button sits on top of the map.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // Dispatch to widgets first (the Settings button sits in this screen's corner).
        return clicked(super.method_25402(x, y, button), x, y);
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        // The map sees the release before the superclass does; released returns true for any
        // handled or suppressed release.
        return released(x, y, button) || super.method_25406(x, y, button);
    }

    @Override
    public boolean method_25403(double x, double y, int button, double dx, double dy) {
        return dragged(x, y, button, dx, dy) || super.method_25403(x, y, button, dx, dy);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        // Passes whether the key matches the waypoint-list and open-map mappings, so keyDown can
        // check them before the raw key codes.
        return keyDown(key, SelvevelClient.WAYPOINT_LIST.method_1417(key, scancode),
                SelvevelClient.OPEN_MAP.method_1417(key, scancode))
                || super.method_25404(key, scancode, modifiers);
    }

    private boolean clicked(boolean widgetTook, double x, double y) {
        if (widgetTook) {
            // A widget took the press; mark it dragged so the release doesn't act on the map.
            dragged = true;
            return true;
        }
        // Starts a fresh gesture: a new press clears dragged left over from the previous one.
        pressX = x;
        pressY = y;
        dragged = false;
        return true;
    }

    private boolean released(double x, double y, int button) {
        // The release is consumed but does nothing after a drag or movement beyond 3 pixels. For
        // example, a press at (100,100) and a release at (102,102) are 2.83 apart, which still
        // counts as a click.
        if (dragged || Math.hypot(x - pressX, y - pressY) > 3) return true;

        // A left click returns true even when no pin is under the cursor.
        if (button == 0) {
            WaypointOverlay.Pin pin = WaypointOverlay.under(pins, x, y);
            if (pin != null) {
                field_22787.method_1507(new WaypointEditScreen(this, pin.waypoint(), false));
            }
            return true;
        }
        if (button == 1) {
            addWaypointAt(x, y);
            return true;
        }
        // Other buttons go on to the superclass.
        return false;
    }

    /**
     * Depends on lastView, so it does nothing until the screen has drawn once, or when the session
     * or BlockLooks is missing.
     */
    public void addWaypointAt(double screenX, double screenY) {
        MapSession session = MapSession.get();
        BlockLooks looks = BlockLooks.get();
        MapViewport.View view = lastView;
        if (session == null || looks == null || view == null) return;

        // Inverts the view mapping by dividing the offset from the view centre by zoom. For
        // example, with x 0, width 800, zoom 2 and a click at 500, u is centerU + 50.
        double u = view.centerU() + (screenX - view.x() - view.width() / 2.0) / view.zoom();
        double v = view.centerV() + (screenY - view.y() - view.height() / 2.0) / view.zoom();
        // Find a spot to stand at under the clicked map point.
        class_2338 spot = MapPick.standingSpot(session.map(), looks, u, v, layer,
                session.map().fogOfWar());
        if (spot == null) return;

        // Waypoints.at may give null, and then no editor opens. Otherwise the editor opens with
        // true, as the new-waypoint key does.
        Waypoint waypoint = Waypoints.at(spot);
        if (waypoint != null) {
            field_22787.method_1507(new WaypointEditScreen(this, waypoint, true));
        }
    }

    private boolean dragged(double x, double y, int button, double dx, double dy) {
        // Once set, dragged stays true until the next press clears it.
        if (Math.hypot(x - pressX, y - pressY) > 3) dragged = true;
        if (button == 0 && dragged) {
            // Subtracting the pixel delta over zoom keeps the map under the cursor. For example,
            // at zoom 2 a 10-pixel drag moves the centre 5 units.
            centerU -= dx / zoom;
            centerV -= dy / zoom;
            following = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double x, double y, double scrollX, double scrollY) {
        // Zoom under the cursor.
        double before = zoom;
        // Each scroll notch multiplies zoom by 1.25, clamped to [minZoom(), MAX_ZOOM]. For
        // example, zoom 2 becomes 2.5 on one notch up and 1.6 on one notch down.
        double after = Math.max(minZoom(), Math.min(MAX_ZOOM, before * Math.pow(1.25, scrollY)));
        if (after != before) {
            // Finds the map point under the cursor at the old zoom, then picks a centre that keeps
            // that point under the cursor at the new zoom.
            double mapU = centerU + (x - field_22789 / 2.0) / before;
            double mapV = centerV + (y - field_22790 / 2.0) / before;
            centerU = mapU - (x - field_22789 / 2.0) / after;
            centerV = mapV - (y - field_22790 / 2.0) / after;
            zoom = after;
            if (following) {
                // Zooming manually unpins from the player; without this, the recentre
                // in render() would undo the zoom centred on the cursor.
                following = false;
            }
        }
        // Always consumed, even when zoom is already at a limit.
        return true;
    }

    private boolean keyDown(int key, boolean waypointListKey, boolean mapKey) {
        if (waypointListKey) {
            field_22787.method_1507(new WaypointListScreen(this));
            return true;
        }
        if (mapKey) {
            // The open-map key closes the map as well.
            method_25419();
            return true;
        }
        class_746 player = field_22787.field_1724;

        switch (key) {
            // C switches from the surface to the cave layer for the player's y, and from any slice
            // back to the surface. With no player, the map stays on the surface.
            case GLFW.GLFW_KEY_C -> layer = layer == Integer.MIN_VALUE && player != null
                    ? MapSession.caveLayerFor(player.method_23318())
                    : Integer.MIN_VALUE;
            case GLFW.GLFW_KEY_PAGE_UP -> shiftSlice(4, player);
            case GLFW.GLFW_KEY_PAGE_DOWN -> shiftSlice(-4, player);
            case GLFW.GLFW_KEY_SPACE -> following = true;
            default -> {
                // Unhandled keys fall through to the superclass.
                return false;
            }
        }
        return true;
    }

    private void shiftSlice(int delta, class_746 player) {
        // From the surface, first jumps to the player's cave layer and then shifts from there.
        if (layer == Integer.MIN_VALUE) {
            if (player == null) return;
            layer = MapSession.caveLayerFor(player.method_23318());
        }
        // Clamps between the world bottom plus 4 and method_31600(). For example, a bottom of -64
        // stops PgDn at -60.
        layer = Math.max(field_22787.field_1687.method_31607() + 4,
                Math.min(field_22787.field_1687.method_31600(), layer + delta));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // The screen draws through a single MapViewport for its whole life and closes it here.
        viewport.close();
    }

    // -- accessors ----------------------------------------------------------

    public MapViewport.@Nullable View view() {
        return lastView;
    }

    public List<WaypointOverlay.Pin> pins() {
        return pins;
    }

    public List<Radar.Blip> blips() {
        return blips;
    }

    /**
     * Builds the overlay bit mask for the viewport from Settings. The slime bit needs a known
     * slime seed.
     */
    private static int overlayBits(MapSession session) {
        Settings s = Settings.get();
        int bits = 0;
        if (s.chunkGrid) bits |= Overlays.CHUNK_WEST | Overlays.CHUNK_NORTH;
        if (s.slimeChunks && session.slimeSeed() != null) bits |= Overlays.SLIME;
        if (s.spawnSpots != Settings.SpawnSpots.OFF) bits |= Overlays.SPAWN_ANY_TIME;
        // AT_NIGHT_TOO adds the night bit on top of the spawn bit.
        if (s.spawnSpots == Settings.SpawnSpots.AT_NIGHT_TOO) bits |= Overlays.SPAWN_AT_NIGHT;
        return bits;
    }

    private double minZoom() {
        // Only the surface view with overviews may zoom out past 0.5.
        MapSession session = MapSession.get();
        boolean overviews = layer == Integer.MIN_VALUE && session != null
                && session.map().hasOverviews();
        return overviews ? MIN_ZOOM : 0.5;
    }

    /** Centres the map on the given point and layer and stops following the player. */
    public void lookAt(double u, double v, double zoom, int layer) {
        this.centerU = u;
        this.centerV = v;
        this.zoom = zoom;
        this.layer = layer;
        this.following = false;
    }
}

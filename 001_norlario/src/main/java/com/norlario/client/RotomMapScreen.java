/*
 * Phone screen that draws the Selvevel map inside a phone-shaped aperture and lets the player pan,
 * zoom and switch cave layers. Its view state is centerU, centerV, zoom and layer. Each frame,
 * render either closes the screen when the server disallows the minimap, shows a loading line when
 * the session, player or level is missing, or builds a MapViewport.View from the aperture and
 * draws the map, radar, waypoints, waystone markers and the player marker under header and footer
 * bars. Mouse and key handlers change the view state, and init and tick drive WaystoneSyncClient
 * so markers are requested while the screen is open.
 */
package com.norlario.client;

import dev.selvevel.MapSession;
import dev.selvevel.Projection;
import dev.selvevel.ServerRules;
import dev.selvevel.Settings;
import dev.selvevel.render.MapViewport;
import dev.selvevel.render.Markers;
import dev.selvevel.render.Radar;
import dev.selvevel.waypoint.WaypointOverlay;
import dev.selvevel.waypoint.WaypointStore;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

public final class RotomMapScreen extends PhoneScreen {
    private final MapViewport viewport = new MapViewport();
    private final MapAperture aperture = new MapAperture();
    /**
     * centerU and centerV are the map point at the aperture's centre: U is the player's
     * method_23317 value and V comes from Projection.v of method_23318 and method_23321. One map
     * unit spans zoom * scale screen pixels.
     */
    private double centerU, centerV, zoom = 2.0;
    /**
     * Integer.MIN_VALUE means no cave layer. Any other value is the top Y of the slice shown, and
     * it also raises the minimum zoom to 0.5.
     */
    private int layer = Integer.MIN_VALUE;
    /**
     * While following is true, render snaps the centre to the player every frame. fresh limits the
     * automatic recenter to the first init, so a later re-init keeps a panned view.
     */
    private boolean following = true, dragging, fresh = true;
    public RotomMapScreen() { super("norlario.map"); }

    @Override protected void method_25426() {
        super.method_25426();
        dragging = false;
        if (fresh && field_22787.field_1724 != null) { recenter(); fresh = false; }
        MapSession session = MapSession.get();
        // Each init replaces the layer with session.autoLayer, so a layer picked with C does not
        // survive a re-init when a session and player exist.
        if (session != null && field_22787.field_1724 != null)
            layer = session.autoLayer(field_22787.field_1724);
        // opened zeroes the request throttle and ticks at once, so a waystone sync request goes
        // out as soon as the screen opens, if sending is possible.
        WaystoneSyncClient.opened();
    }

    @Override public void method_25393() { WaystoneSyncClient.tick(); }

    /**
     * Converts screen pixels to the aperture's layout units by removing the inherited left and top
     * offsets and dividing by scale.
     */
    private boolean inside(double x, double y) {
        return aperture.contains((x - left) / scale, (y - top) / scale);
    }

    private void recenter() {
        following = true;
        if (field_22787.field_1724 != null) {
            centerU = field_22787.field_1724.method_23317();
            centerV = Projection.v(field_22787.field_1724.method_23318(),
                    field_22787.field_1724.method_23321());
        }
    }

    public boolean isFollowingPlayer() { return following; }
    public double centerU() { return centerU; }
    public double centerV() { return centerV; }

    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        art(g, "fondo_vacio");
        MapSession session = MapSession.get();
        // This check runs before any map drawing, and method_25419 here opens MenuScreen, so a
        // server that forbids the minimap sends the player back to the menu.
        if (!ServerRules.minimapAllowed()) { method_25419(); return; }
        if (session == null || field_22787.field_1724 == null
                || field_22787.field_1687 == null) {
            text(g, class_2561.method_43471("norlario.map_loading"), 362, 265, 1.2f, 0xffffffff, true);
            return;
        }
        class_746 player = field_22787.field_1724;
        double pu = player.method_23317(), pv = Projection.v(player.method_23318(), player.method_23321());
        if (following) { centerU = pu; centerV = pv; }

        double ax = aperture.left(), ay = aperture.top(), ar = aperture.right(), ab = aperture.bottom();
        // The aperture corners go through sx and sy into screen pixels, and the View's scale is
        // zoom * scale pixels per map unit.
        MapViewport.View view = new MapViewport.View(sx(ax), sy(ay), sx(ar) - sx(ax), sy(ab) - sy(ay),
                centerU, centerV, zoom * scale, layer);
        clip(g, ax, ay, ar - ax, ab - ay);
        viewport.draw(g, session.map(), view);
        if (ServerRules.radarAllowed()) {
            var blips = Radar.collect(view, delta, true);
            Radar.draw(g, view, blips, true, false);
            Radar.draw(g, view, blips, true, true);
        }
        WaypointStore store = WaypointStore.get();
        if (store != null && Settings.get().waypointsOnMap) {
            // Only waypoints stored under the current level's id string are laid out.
            var pins = WaypointOverlay.layout(view, store.in(field_22787.field_1687
                    .method_27983().method_29177().toString()), true);
            WaypointOverlay.draw(g, view, pins, true, null);
        }
        WaystoneMarkers.draw(g, view, scale, mx, my);
        Markers.player(g, view.screenX(pu), view.screenY(pv), player.method_5705(delta), ss(6));

        // The 34-unit header band and the 20-unit footer band match the offsets that method_25402
        // excludes from dragging and that WaystoneMarkers uses for culling.
        rect(g, ax, ay, ar - ax, 34, 0xcc0a2036);
        text(g, class_2561.method_43471("norlario.map"), 102, ay + 5, 0.85f, 0xfff0fcff, false);
        text(g, class_2561.method_43470(player.method_31477() + ", "
                + player.method_31478() + ", " + player.method_31479()),
                362, ay + 4, 0.75f, 0xffc0edff, true);
        header(g);
        rect(g, ax, ab - 20, ar - ax, 20, 0xdd0a2036);
        class_2561 help = class_2561.method_43471("norlario.map_help");
        int helpW = field_22793.method_27525(help.method_27661().method_10862(class_2583.field_24360.method_27704(FONT)));
        // The help line is shrunk to fit about 535 units, with 0.69 as the largest scale: a
        // 1000-unit text gets 0.535, a 500-unit text would get 1.07 but is capped at 0.69.
        // Math.max(1, helpW) avoids dividing by zero on empty text.
        text(g, help, 351, ab - 15, Math.min(0.69f, 535f / Math.max(1, helpW)), 0xffd4f2ff, true);
        image(g, "gear", ar - 31, ab - 17, 13, 13);
        g.method_44380();
        aperture.bezel(g, this);

        // The tooltip uses the same gear box as the click test in method_25402: from 34 to 13
        // units left of the aperture's right edge, inside the bottom 20 units.
        if (mx >= sx(ar - 34) && mx < sx(ar - 13) && my >= sy(ab - 20) && my < sy(ab))
            g.method_51438(field_22793, class_2561.method_43471("norlario.map_settings"), mx, my);
    }

    @Override public boolean method_25402(double x, double y, int button) {
        if (button == 0 && x >= sx(aperture.right() - 34) && x < sx(aperture.right() - 13)
                && y >= sy(aperture.bottom() - 20) && y < sy(aperture.bottom())) {
            field_22787.method_1507(new MapSettingsScreen(this)); return true;
        }
        // A drag starts only for the left button pressed inside the aperture and between the
        // header and footer bars, so presses on the bars fall through to super.
        dragging = button == 0 && inside(x, y)
                && y > sy(aperture.top() + 34) && y < sy(aperture.bottom() - 20);
        return dragging || super.method_25402(x, y, button);
    }

    @Override public boolean method_25406(double x, double y, int button) {
        dragging = false;
        return super.method_25406(x, y, button);
    }

    @Override public boolean method_25403(double x, double y, int button, double dx, double dy) {
        if (dragging && button == 0 && inside(x, y)) {
            following = false;
            // Dividing the pixel delta by zoom * scale turns it into map units, and subtracting it
            // makes the map follow the cursor. With zoom 2 and scale 1, a 10-pixel drag to the
            // right lowers centerU by 5.
            centerU -= dx / (zoom * scale); centerV -= dy / (zoom * scale);
            return true;
        }
        return super.method_25403(x, y, button, dx, dy);
    }

    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) {
        if (!inside(x, y)) return false;
        double old = zoom;
        // Each scroll step multiplies or divides zoom by 1.2, clamped to 0.04..16 without a cave
        // layer and to 0.5..16 with one.
        zoom = Math.clamp(zoom * Math.pow(1.2, vertical), layer == Integer.MIN_VALUE ? 0.04 : 0.5, 16);
        if (!following) {
            // This keeps the map point under the cursor fixed: its pixel offset from the aperture
            // centre, divided by scale, times (1/old - 1/zoom). With a 100-pixel offset, scale 1,
            // and zoom going from 2 to 2.4, centerU moves by 100 * (0.5 - 0.4167), about 8.3.
            // While following, render snaps the centre back to the player, so the shift is
            // skipped.
            centerU += (x - sx((aperture.left() + aperture.right()) / 2)) / scale * (1 / old - 1 / zoom);
            centerV += (y - sy((aperture.top() + aperture.bottom()) / 2)) / scale * (1 / old - 1 / zoom);
        }
        return true;
    }

    @Override public boolean method_25404(int key, int scan, int modifiers) {
        if (key == GLFW.GLFW_KEY_SPACE) { recenter(); return true; }
        if (key == GLFW.GLFW_KEY_C && field_22787.field_1724 != null) {
            // C switches between no layer and the cave layer MapSession picks for the player's
            // current method_23318 value.
            layer = layer == Integer.MIN_VALUE
                    ? MapSession.caveLayerFor(field_22787.field_1724.method_23318())
                    : Integer.MIN_VALUE; return true;
        }
        if (layer != Integer.MIN_VALUE && (key == GLFW.GLFW_KEY_PAGE_UP
                || key == GLFW.GLFW_KEY_PAGE_DOWN)) {
            // Page Up and Page Down shift the cave layer by 4 and only work while a layer is set.
            layer += key == GLFW.GLFW_KEY_PAGE_UP ? 4 : -4; return true;
        }
        return super.method_25404(key, scan, modifiers);
    }

    /**
     * Leaving this screen returns to MenuScreen instead of the default close.
     */
    @Override public void method_25419() { field_22787.method_1507(new MenuScreen()); }

    /**
     * The viewport is closed before the superclass removal runs.
     */
    @Override public void method_25432() { viewport.close(); super.method_25432(); }
}

/*
 * Declares the mod's key mappings and handles them in tick, which first advances MapSession and
 * then processes every queued press of each key. Screen-opening keys act only while mc.field_1755
 * is null, and the map and list keys also need mc.field_1687. The zoom and minimap keys edit
 * Settings and save them.
 */
package dev.selvevel;

import dev.selvevel.waypoint.Waypoint;
import dev.selvevel.waypoint.WaypointEditScreen;
import dev.selvevel.waypoint.WaypointListScreen;
import dev.selvevel.waypoint.Waypoints;

import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class SelvevelClient {
    // The category is a translation key.
    public static final String CATEGORY = "key.category.selvevel.map";

    public static final class_304 OPEN_MAP =
            new class_304("key.selvevel.open_map", GLFW.GLFW_KEY_M, CATEGORY);
    public static final class_304 NEW_WAYPOINT =
            new class_304("key.selvevel.new_waypoint", GLFW.GLFW_KEY_B, CATEGORY);
    public static final class_304 WAYPOINT_LIST =
            new class_304("key.selvevel.waypoints", GLFW.GLFW_KEY_U, CATEGORY);
    public static final class_304 ZOOM_IN =
            new class_304("key.selvevel.zoom_in", GLFW.GLFW_KEY_EQUAL, CATEGORY);
    public static final class_304 ZOOM_OUT =
            new class_304("key.selvevel.zoom_out", GLFW.GLFW_KEY_MINUS, CATEGORY);
    public static final class_304 SETTINGS =
            new class_304("key.selvevel.settings", class_3675.field_16237.method_1444(), CATEGORY);
    public static final class_304 TOGGLE_MINIMAP =
            new class_304("key.selvevel.toggle_minimap", class_3675.field_16237.method_1444(), CATEGORY);

    // Map-screen keys (cave toggle, pan, scroll-zoom) are handled inside MapScreen.
    public static final List<class_304> KEY_MAPPINGS = List.of(
            OPEN_MAP, NEW_WAYPOINT, WAYPOINT_LIST, ZOOM_IN, ZOOM_OUT, SETTINGS, TOGGLE_MINIMAP);

    private SelvevelClient() {
    }

    private static void changeZoom(int step) {
        Settings s = Settings.get();
        // Clamps the index into Settings.ZOOMS and saves only on change. For example, at the last
        // index another zoom-in leaves it unchanged and writes nothing.
        int next = Math.max(0, Math.min(Settings.ZOOMS.length - 1, s.minimapZoom + step));
        if (next != s.minimapZoom) {
            s.minimapZoom = next;
            s.save();
        }
    }

    public static void init() {
        // Loads the settings up front.
        Settings.get();
    }

    public static void tick(class_310 mc) {
        // Advances MapSession before any key is handled in this tick.
        MapSession.tick(mc);

        // ServerRules is checked each time the map is opened.
        while (OPEN_MAP.method_1436()) {
            if (mc.field_1755 == null && mc.field_1687 != null && ServerRules.minimapAllowed()) {
                mc.method_1507(new MapScreen());
            }
        }

        while (NEW_WAYPOINT.method_1436()) {
            Waypoint waypoint = Waypoints.atPlayer();
            if (mc.field_1755 == null && waypoint != null) {
                // A null parent, as with the settings and list screens opened from this method.
                mc.method_1507(new WaypointEditScreen(null, waypoint, true));
            }
        }
        while (ZOOM_IN.method_1436()) changeZoom(1);
        while (ZOOM_OUT.method_1436()) changeZoom(-1);
        while (SETTINGS.method_1436()) {
            if (mc.field_1755 == null) mc.method_1507(new SettingsScreen(null));
        }
        // Saves on every press, so two presses in one tick cancel out but still write twice.
        while (TOGGLE_MINIMAP.method_1436()) {
            Settings s = Settings.get();
            s.minimap = !s.minimap;
            s.save();
        }
        while (WAYPOINT_LIST.method_1436()) {
            if (mc.field_1755 == null && mc.field_1687 != null) {
                mc.method_1507(new WaypointListScreen(null));
            }
        }
    }
}

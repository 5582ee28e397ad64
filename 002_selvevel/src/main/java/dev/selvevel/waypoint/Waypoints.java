package dev.selvevel.waypoint;

import dev.selvevel.Settings;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;

/**
 * Creating waypoints in the current world.
 */
public final class Waypoints {

    /** Clock time in a death marker's name. */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private Waypoints() {
    }

    /** The player's current dimension id, or null when there is no world to hang a waypoint on. */
    public static @Nullable String dimension() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 == null ? null : mc.field_1687.method_27983().method_29177().toString();
    }

    /** A new, unsaved waypoint where the player stands, or null without a player or world. */
    public static @Nullable Waypoint atPlayer() {
        class_746 player = class_310.method_1551().field_1724;
        return player == null ? null : at(player.method_24515());
    }

    /** A new, unsaved waypoint at a position with a random palette colour, or null without a world. */
    public static @Nullable Waypoint at(class_2338 pos) {
        String dimension = dimension();
        WaypointStore store = WaypointStore.get();
        if (dimension == null || store == null) {
            return null;
        }
        // The number counts every waypoint, deaths included, plus one, so names can repeat after
        // removals.
        int count = store.all().size() + 1;
        // Only the first nine palette colours are drawn, so PALETTE needs at least nine entries.
        int color = Waypoint.PALETTE[ThreadLocalRandom.current().nextInt(9)];
        return new Waypoint("Waypoint " + count, pos.method_10263(), pos.method_10264(), pos.method_10260(), dimension, color);
    }

    // Death

    /** Drop a death marker where the player just died, when the setting wants one. */
    public static void died(class_746 player) {
        if (!Settings.get().deathMarkers) {
            return;
        }
        WaypointStore store = WaypointStore.get();
        String dimension = dimension();
        if (store == null || dimension == null) {
            return;
        }
        class_2338 pos = player.method_24515();
        // The marker is named by local clock time, for example "Death 21:07". store.add then trims
        // older death markers down to DEATHS_KEPT.
        Waypoint death = new Waypoint("Death " + LocalTime.now().format(TIME), pos.method_10263(), pos.method_10264(), pos.method_10260(), dimension, 0xFF60646C);
        death.kind = Waypoint.Kind.DEATH;
        store.add(death);
    }
}

package dev.selvevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1934;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_4844;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_745;

import org.jspecify.annotations.Nullable;

/**
 * Players the server's minimap tracks, by their last reported position.
 *
 * <p>Until a player streams into render distance on their own, a stand-in is drawn in their place.
 * A player the server reports as removed ({@code r}) drops out at once.
 */
public final class TrackedPlayers {

    /**
     * Position and dimension as last reported; the dimension is compared against the level's
     * identifier string in unloaded.
     */
    private record Tracked(double x, double y, double z, String dimension) {
    }

    private static final Map<UUID, Tracked> PLAYERS = new HashMap<>();
    private static final Map<UUID, class_745> STAND_INS = new HashMap<>();
    private static @Nullable class_638 standInLevel;

    private TrackedPlayers() {
    }

    /**
     * Applies a report of a tracked player.
     */
    static void update(class_2487 tag) {
        UUID id = uuid(tag);
        // A report without a UUID in either form is ignored.
        if (id == null) {
            return;
        }
        if (tag.method_10577("r")) {
            PLAYERS.remove(id);
            STAND_INS.remove(id);
        } else {
            PLAYERS.put(id, new Tracked(tag.method_10574("x"), tag.method_10574("y"), tag.method_10574("z"), tag.method_10558("d")));
        }
    }

    /**
     * Reads the player's UUID, stored either as four ints or as two longs.
     */
    private static @Nullable UUID uuid(class_2487 tag) {
        int[] ints = tag.method_10561("i");
        long[] longs = tag.method_10565("i");
        // If both forms are present, the four ints win; any other length yields null.
        if (ints.length == 4) {
            return class_4844.method_26276(ints);
        }
        if (longs.length == 2) {
            return new UUID(longs[0], longs[1]);
        }
        return null;
    }

    public static void clear() {
        PLAYERS.clear();
        STAND_INS.clear();
        standInLevel = null;
    }

    /**
     * The tracked players who don't stream into view on their own, standing in for them until they do.
     */
    public static List<class_745> unloaded(class_638 level) {
        class_310 mc = class_310.method_1551();
        class_634 connection = mc.method_1562();
        if (PLAYERS.isEmpty() || connection == null || mc.field_1724 == null) {
            return List.of();
        }
        if (standInLevel != level) {
            STAND_INS.clear();
            standInLevel = level;
        }
        String dimension = level.method_27983().method_29177().toString();
        List<class_745> out = new ArrayList<>();
        for (Map.Entry<UUID, Tracked> e : PLAYERS.entrySet()) {
            UUID id = e.getKey();
            Tracked tracked = e.getValue();
            if (id.equals(mc.field_1724.method_5667()) || !tracked.dimension().equals(dimension)) {
                continue;
            }
            if (level.method_18470(id) != null) {
                continue;
            }
            class_640 info = connection.method_2871(id);
            if (info == null || (info.method_2958() == class_1934.field_9219 && !mc.field_1724.method_7325())) {
                continue;
            }
            // Created once per player and level; later calls only move it to the newest reported
            // position.
            class_745 standIn = STAND_INS.computeIfAbsent(id, uuid -> new class_745(level, info.method_2966()));
            standIn.method_24203(tracked.x(), tracked.y(), tracked.z());
            out.add(standIn);
        }
        return out;
    }
}

// Stand-in for the Waystones mod's Waystone: one waystone's id, dimension, position and name (untitled when empty), and the
// players who activated it. Saved with Gson by Waystones.
package net.blay09.mods.waystones.api;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class Waystone {
    private UUID id;
    private String dimension;
    private int x, y, z;
    public String name;
    public Set<UUID> activatedBy = new LinkedHashSet<>();

    private Waystone() { // for Gson
    }

    public Waystone(UUID id, class_5321<class_1937> dimension, class_2338 pos, String name) {
        this.id = id;
        this.dimension = dimension.method_29177().toString();
        this.x = pos.method_10263();
        this.y = pos.method_10264();
        this.z = pos.method_10260();
        this.name = name;
    }

    public UUID getWaystoneUid() {
        return id;
    }

    public class_5321<class_1937> getDimension() {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension));
    }

    public class_2338 getPos() {
        return new class_2338(x, y, z);
    }

    public class_2561 getName() {
        return name.isEmpty() ? class_2561.method_43471("waystones.untitled_waystone") : class_2561.method_43470(name);
    }

    /** Nothing breaks a waystone here, so every one stands. */
    public boolean isValid() {
        return true;
    }
}

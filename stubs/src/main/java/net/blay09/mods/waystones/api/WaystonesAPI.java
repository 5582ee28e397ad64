// Stand-in for the Waystones mod's API: the waystones a player has activated, on the server.
package net.blay09.mods.waystones.api;

import java.util.List;

import net.blay09.mods.waystones.Waystones;
import net.minecraft.class_1657;

public final class WaystonesAPI {
    private WaystonesAPI() {
    }

    public static List<Waystone> getActivatedWaystones(class_1657 player) {
        return Waystones.WAYSTONES.stream().filter(waystone -> waystone.activatedBy.contains(player.method_5667())).toList();
    }
}

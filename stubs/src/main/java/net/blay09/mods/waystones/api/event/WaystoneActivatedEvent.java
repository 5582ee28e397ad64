// Stand-in for the Waystones mod's event fired on the server when a player activates a waystone.
package net.blay09.mods.waystones.api.event;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.class_1657;

public record WaystoneActivatedEvent(class_1657 player, Waystone waystone) {
}

/*
 * Runs after the packet listener handles a class_5892 packet and calls Waypoints.died with the
 * local player, but only when the packet's comp_2275 equals that player's method_5628 value.
 */
package dev.selvevel.mixin;

import dev.selvevel.waypoint.Waypoints;

import net.minecraft.class_310;
import net.minecraft.class_5892;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** TAIL capture for the local player's death. */
@Mixin(class_634.class)
public abstract class DeathPacketMixin {

    @Inject(method = "method_34075", at = @At("TAIL"))
    private void selvevel$onDeath(class_5892 packet, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // Packets about any other entity are ignored, and nothing is recorded while mc.field_1724
        // is null.
        if (mc.field_1724 != null && packet.comp_2275() == mc.field_1724.method_5628()) {
            Waypoints.died(mc.field_1724);
        }
    }
}

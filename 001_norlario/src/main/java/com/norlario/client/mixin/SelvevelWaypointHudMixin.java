/*
 * Replaces WaypointHud.render on every call. CompactWaypointHud.render draws with the same
 * class_332, then the original is cancelled, so its body never runs and the class_9779 argument
 * goes unused.
 */
package com.norlario.client.mixin;

import com.norlario.client.CompactWaypointHud;

import dev.selvevel.waypoint.WaypointHud;

import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WaypointHud.class, remap = false)
public abstract class SelvevelWaypointHudMixin {
   @Inject(method = "render", at = @At("HEAD"), cancellable = true)
   private void norlario$compact(class_332 g, class_9779 delta, CallbackInfo ci) {
      CompactWaypointHud.render(g);
      ci.cancel();
   }
}

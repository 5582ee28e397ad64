/*
 * Cancels MinimapHud.render at its head on every call, so none of its drawing runs; there is no
 * condition.
 */
package com.norlario.client.mixin;

import dev.selvevel.MinimapHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MinimapHud.class, remap = false)
public abstract class SelvevelHudMixin {
   @Inject(method = "render", at = @At("HEAD"), cancellable = true)
   private void norlario$onlyInsidePhone(CallbackInfo ci) {
      ci.cancel();
   }
}

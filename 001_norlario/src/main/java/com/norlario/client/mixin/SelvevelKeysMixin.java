package com.norlario.client.mixin;

import dev.selvevel.SelvevelClient;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelvevelClient.class, remap = false)
public abstract class SelvevelKeysMixin {
   /**
    * Runs at the head of every tick. The empty loop body is intentional: the condition call itself
    * does the work.
    */
   @Inject(method = "tick", at = @At("HEAD"))
   private static void norlario$phoneOnly(class_310 client, CallbackInfo ci) {
      // Consume all queued presses of the map key before the original tick sees them.
      while (SelvevelClient.OPEN_MAP.method_1436()) {
      }
   }
}

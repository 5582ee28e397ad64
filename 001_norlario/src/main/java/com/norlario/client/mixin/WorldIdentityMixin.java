/*
 * Makes WorldKey defer to MapIdentity. current returns MapIdentity.current(world) in place of its
 * own key. waiting is true only for a non-null world whose MapIdentity is still null, so a null
 * world never counts as waiting.
 */
package com.norlario.client.mixin;

import com.norlario.client.MapIdentity;

import dev.selvevel.WorldKey;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WorldKey.class, remap = false)
public abstract class WorldIdentityMixin {
   /**
    * remap = true lets the class_638 in this descriptor be remapped, although the class sets remap
    * = false.
    */
   @Inject(method = "current(Lnet/minecraft/class_638;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true, remap = true)
   private static void norlario$key(class_638 world, CallbackInfoReturnable<String> ci) {
      ci.setReturnValue(MapIdentity.current(world));
   }

   @Inject(method = "waiting", at = @At("HEAD"), cancellable = true)
   private static void norlario$wait(class_638 world, CallbackInfoReturnable<Boolean> ci) {
      ci.setReturnValue(world != null && MapIdentity.current(world) == null);
   }
}

/*
 * Makes PlayerExtensionsKt.isUsingPokedex report true for a player whose method_6030 result
 * NorlaRio.isPhone accepts while method_6115 holds.
 */
package com.norlario.client.mixin;

import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import com.norlario.NorlaRio;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerExtensionsKt.class, remap = false)
public abstract class PokedexPhoneMixin {
   @Inject(method = "isUsingPokedex", at = @At("HEAD"), cancellable = true)
   private static void norlario$scannerDevice(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
      // Forces true only when method_6115 holds and NorlaRio.isPhone accepts method_6030's
      // result.
      if (player.method_6115() && NorlaRio.isPhone(player.method_6030())) {
         // Only the true case is forced. In every other case the hook leaves the return value
         // alone and the original check decides.
         cir.setReturnValue(true);
      }
   }
}

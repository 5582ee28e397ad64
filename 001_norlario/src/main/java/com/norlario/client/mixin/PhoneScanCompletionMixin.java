/*
 * Tells PhoneScanOverlay each time a PokedexUsageContext gets a server-confirmed register packet,
 * passing the context and the packet's species before the original handler runs.
 */
package com.norlario.client.mixin;

import com.cobblemon.mod.common.net.messages.client.pokedex.ServerConfirmedRegisterPacket;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;
import com.norlario.client.PhoneScanOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PokedexUsageContext.class, remap = false)
public abstract class PhoneScanCompletionMixin {
   @Inject(method = "onServerConfirmedRegister", at = @At("HEAD"))
   private void norlario$confirmed(ServerConfirmedRegisterPacket packet, CallbackInfo ci) {
      // The cast goes through Object because the mixin class is not declared as a
      // PokedexUsageContext, though at runtime this is one.
      PhoneScanOverlay.confirmed((PokedexUsageContext)(Object)this, packet.getSpecies());
   }
}

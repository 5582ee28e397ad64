/*
 * Changes how PokedexScannerRenderer.renderInfoFrames draws while PhoneScanner.isActive() is true.
 * The head hook skips the whole method until PhoneScanOverlay.isComplete accepts the context. A
 * cancel at the head also skips the tail hook, so PhoneScanOverlay.render only draws after
 * completion. The argument hook recolours some scaled-text calls by translation key. With the
 * scanner inactive, all three hooks leave the method unchanged.
 */
package com.norlario.client.mixin;

import com.cobblemon.mod.common.client.pokedex.PokedexScannerRenderer;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;
import com.norlario.client.PhoneScanOverlay;
import com.norlario.client.PhoneScanner;

import net.minecraft.class_2588;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(value = PokedexScannerRenderer.class, remap = false)
public abstract class PhoneScanOverlayMixin {
   @Inject(method = "renderInfoFrames", at = @At("HEAD"), cancellable = true)
   private void norlario$phoneInfo(class_332 g, class_4587 matrices, PokedexUsageContext context, int cx, int cy, float delta, CallbackInfo ci) {
      if (PhoneScanner.isActive() && !PhoneScanOverlay.isComplete(context)) {
         ci.cancel();
      }
   }

   @Inject(method = "renderInfoFrames", at = @At("TAIL"))
   private void norlario$ivs(class_332 g, class_4587 matrices, PokedexUsageContext context, int cx, int cy, float delta, CallbackInfo ci) {
      if (PhoneScanner.isActive()) {
         PhoneScanOverlay.render(g, context, cx, cy);
      }
   }

   @ModifyArgs(
      method = "renderInfoFrames",
      at = @At(
         value = "INVOKE",
         target = "Lcom/cobblemon/mod/common/client/render/RenderHelperKt;drawScaledText$default(Lnet/minecraft/class_332;Lnet/minecraft/class_2960;Lnet/minecraft/class_5250;Ljava/lang/Number;Ljava/lang/Number;FLjava/lang/Number;IIZZLjava/lang/Integer;Ljava/lang/Integer;ILjava/lang/Object;)V",
         remap = true
      )
   )
   private void norlario$colors(Args args) {
      if (PhoneScanner.isActive()) {
         // Argument 2 of drawScaledText$default is the class_5250 text, argument 8 is the int
         // replaced below, and 13 is the defaults mask.
         class_5250 text = args.get(2);
         // Only text whose content is a class_2588 yields a key from method_11022. Any other
         // content gets an empty key, which matches no check below and leaves the call as it was.
         String key = text.method_10851() instanceof class_2588 tr ? tr.method_11022() : "";
         // Checks run in order and the first match wins, so a key containing both ui.lv.number and
         // species. takes the first colour; 0 means no match.
         int color = key.contains("ui.lv.number")
            ? -10370
            : (key.contains("ui.pokemon.alpha") ? -27509 : (key.contains("size_category") ? -2512129 : (key.contains("species.") ? -7540737 : 0)));
         if (color != 0) {
            args.set(8, color);
            // Clear bit 0x100 of the defaults mask so the overridden color argument is used.
            args.set(13, (Integer)args.get(13) & -257);
         }
      }
   }
}

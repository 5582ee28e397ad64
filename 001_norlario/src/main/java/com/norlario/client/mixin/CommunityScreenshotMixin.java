/*
 * Hooks two static methods of class_318 to feed CommunityGallery. When method_1663 returns, its
 * class_1011 result goes to CommunityGallery.origin. Inside method_1661, once the image's
 * method_4325 call with the target File has returned, CommunityGallery.recorded gets that file and
 * image.
 */
package com.norlario.client.mixin;

import com.norlario.client.CommunityGallery;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_318.class)
public abstract class CommunityScreenshotMixin {
   @Inject(method = "method_1663", at = @At("RETURN"))
   private static void norlario$origin(class_276 framebuffer, CallbackInfoReturnable<class_1011> ci) {
      CommunityGallery.origin(ci.getReturnValue());
   }

   /**
    * Shift AFTER places the hook past the method_4325 call, so recorded runs only once that call
    * has returned without throwing.
    */
   @Inject(method = "method_1661", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1011;method_4325(Ljava/io/File;)V", shift = At.Shift.AFTER))
   private static void norlario$catalog(class_1011 image, File file, Consumer<class_2561> consumer, CallbackInfo ci) {
      CommunityGallery.recorded(file, image);
   }
}

/*
 * Wraps every method_1434 call on a class_304 inside class_310.method_1508, so the binding in the
 * client's field_1690.field_1904 also reads as held while PhoneScanner.isActive(). The original
 * call always runs first, and any other binding keeps its own result.
 */
package com.norlario.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.norlario.client.PhoneScanner;

import net.minecraft.class_304;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_310.class)
public abstract class ScannerInputMixin {
   @WrapOperation(method = "method_1508", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1434()Z"))
   private boolean norlario$holdWithX(class_304 binding, Operation<Boolean> original) {
      return original.call(binding) || binding == class_310.method_1551().field_1690.field_1904 && PhoneScanner.isActive();
   }
}

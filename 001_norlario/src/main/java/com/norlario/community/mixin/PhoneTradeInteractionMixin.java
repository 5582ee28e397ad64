/*
 * Hooks TradeManager's interaction check at its start so that, for a phone-paired pair of players,
 * PhoneTradeContext decides the result and the original method body is skipped.
 */
package com.norlario.community.mixin;

import com.cobblemon.mod.common.trade.TradeManager;
import com.norlario.community.PhoneTradeContext;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Remapping is off, so the target method name is matched as written.
 */
@Mixin(value = TradeManager.class, remap = false)
public abstract class PhoneTradeInteractionMixin {

    // For players paired through a phone trade, eligibility replaces the usual interaction check.
    @Inject(method = "isValidInteraction", at = @At("HEAD"), cancellable = true)
    private void norlario$phoneInvitation(
            class_3222 first,
            class_3222 second,
            CallbackInfoReturnable<Boolean> ci
    ) {
        // For other pairs nothing is set, and the original check runs unchanged.
        if (PhoneTradeContext.phonePair(first, second)) {
            // Setting a return value on this cancellable hook ends the original method, so a false
            // result blocks the interaction even where the usual check would allow it.
            ci.setReturnValue(PhoneTradeContext.eligible(first, second));
        }
    }
}

/*
 * Forwards block changes in chunks: after the chunk's method_12010 returns, it passes the
 * position, the previous state (the method's return value) and the new state to
 * MapSession.blockChanged. This happens only for chunks whose field_12858 level is a class_638.
 */
package dev.selvevel.mixin;

import dev.selvevel.MapSession;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports block changes in client chunks to the map session. */
@Mixin(class_2818.class)
public abstract class LevelChunkMixin {

    /**
     * Shadowed so the injected code can read the chunk's own level and tell client levels apart
     * from others.
     */
    @Shadow @Final private class_1937 field_12858;

    @Inject(method = "method_12010", at = @At("RETURN"))
    private void selvevel$onSetBlockState(class_2338 pos, class_2680 state, boolean isMoving,
                                         CallbackInfoReturnable<class_2680> cir) {
        class_2680 old = cir.getReturnValue();
        // A null return value is skipped, so MapSession.blockChanged never receives a null old
        // state; this check runs before the level check.
        if (old == null) return;
        // Chunks can belong to non-client levels. Only client levels are reported.
        if (field_12858 instanceof class_638 clientLevel) {
            MapSession.blockChanged(clientLevel, pos, old, state);
        }
    }
}

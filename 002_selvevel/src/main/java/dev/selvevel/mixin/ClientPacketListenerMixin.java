/*
 * Runs after the packet listener's method_38543 finishes for a chunk column and tells MapSession
 * which column (chunkX, chunkZ) it handled, together with the client's current level.
 */
package dev.selvevel.mixin;

import dev.selvevel.MapSession;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_6606;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies the map session once light data for a chunk column has been applied. */
@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin {

    @Inject(method = "method_38543", at = @At("TAIL"))
    private void selvevel$onLightApplied(int chunkX, int chunkZ, class_6606 data, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // If mc.field_1687 is null the update is dropped; the data argument is never forwarded,
        // only the coordinates.
        if (mc.field_1687 != null) MapSession.lightUpdated(mc.field_1687, chunkX, chunkZ);
    }
}

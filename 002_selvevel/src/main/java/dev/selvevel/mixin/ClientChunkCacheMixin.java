/*
 * Hooks the end of a chunk-cache method that takes a light layer and a section position, and
 * passes the cache itself and that section to MapSession.lightSectionChanged. The light layer
 * argument is not forwarded.
 */
package dev.selvevel.mixin;

import dev.selvevel.MapSession;

import net.minecraft.class_1944;
import net.minecraft.class_4076;
import net.minecraft.class_631;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports light section updates to the map session. */
@Mixin(class_631.class)
public abstract class ClientChunkCacheMixin {

    @Inject(method = "method_12247", at = @At("TAIL"))
    private void selvevel$onLightUpdate(class_1944 lightLayer, class_4076 sectionPos, CallbackInfo ci) {
        MapSession.lightSectionChanged((class_631) (Object) this, sectionPos);
    }
}

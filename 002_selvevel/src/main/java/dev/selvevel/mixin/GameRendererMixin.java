/*
 * Hooks the renderer just before its first call to method_22709 with a Matrix4f, and hands
 * WorldProjection three values: the first local Matrix4f at that point, taken as the projection; a
 * view matrix built from the camera rotation; and the camera position.
 */
package dev.selvevel.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.selvevel.waypoint.WorldProjection;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Captures the world projection matrix, the camera's view rotation and its position. */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Inject(
        method = "method_3188",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_757;method_22709(Lorg/joml/Matrix4f;)V",
            ordinal = 0
        )
    )
    private void selvevel$captureWorldProjection(CallbackInfo ci,
                                                @Local(ordinal = 0) Matrix4f projectionMatrix) {
        // The view rotation is the inverse (conjugate) of the camera's rotation.
        class_4184 camera = ((class_757) (Object) this).method_19418();
        // A fresh Quaternionf is the destination for conjugate, so the camera's own rotation stays
        // unchanged, and a new Matrix4f is built on every capture.
        WorldProjection.capture(projectionMatrix,
            new Matrix4f().rotation(camera.method_23767().conjugate(new Quaternionf())),
            camera.method_19326());
    }
}

/*
 * Lets callers cast a class_327 to this interface and read its field_1997, a function mapping
 * class_2960 to class_377.
 */
package com.norlario.client.mixin;

import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_377;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_327.class)
public interface CommunityFontAccessor {
   @Accessor("field_1997")
   Function<class_2960, class_377> norlario$fonts();
}

/*
 * Lets callers cast a class_382 to this interface and read its two float fields, field_2279 and
 * field_2278.
 */
package com.norlario.client.mixin;

import net.minecraft.class_382;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_382.class)
public interface CommunityGlyphBounds {
   @Accessor("field_2279")
   float norlario$minY();

   @Accessor("field_2278")
   float norlario$maxY();
}

package dev.selvevel.mixin;

import net.minecraft.class_4543;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the biome manager's zoom seed. */
@Mixin(class_4543.class)
public interface BiomeManagerAccessor {
    /**
     * Read-only getter generated for the private field named in the annotation.
     */
    @Accessor("field_20641")
    long selvevel$biomeZoomSeed();
}

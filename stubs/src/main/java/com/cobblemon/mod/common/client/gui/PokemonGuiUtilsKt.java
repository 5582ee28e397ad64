// Stand-in for Cobblemon's PokemonGuiUtilsKt (Kotlin file class): drawProfilePokemon, the 3-D profile portrait (inert here).
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {}

    /**
     * The body is empty, so nothing is drawn, whereas Cobblemon renders the Pokémon's posed model.
     */
    public static void drawProfilePokemon(RenderablePokemon renderablePokemon, class_4587 matrixStack, Quaternionf rotation,
            PoseType poseType, FloatingState state, float partialTicks, float scale, ProfileTransformType transformType,
            boolean applyBaseScale, float r, float g, float b, float a, float headYaw, float headPitch, int light) {
    }
}

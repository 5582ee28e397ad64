/*
 * Draws a Pokémon entity's profile model inside a small square around a screen point, reusing one
 * cached FloatingState per distinct species-and-aspects pair. draw derives the square's side from
 * the sprite size, renders, then restores graphics state in a finally block; clear empties the
 * cache and rendered reports completed draws.
 */
package com.norlario.client;

import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.ProfileTransformType;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_332;

import org.joml.Quaternionf;

/** Draws clipped 3-D Pokémon profile portraits, keeping one floating state per species and aspects. */
public final class PokemonPortraits {
    /**
     * Equality compares the species identifier string and the aspect set, so aspect order does not
     * matter.
     */
    private record Key(String species, Set<String> aspects) {}

    /**
     * Access-ordered map used as an LRU cache: each lookup moves its entry to the end, and adding
     * a 257th entry evicts the least recently used one.
     */
    private static final Map<Key, FloatingState> STATES = new LinkedHashMap<>(32, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, FloatingState> eldest) {
            return size() > 256;
        }
    };
    /**
     * Counts only draws that finished without throwing; clear does not reset it.
     */
    private static long rendered;

    public static void clear() {
        STATES.clear();
    }

    public static long rendered() {
        return rendered;
    }

    public static void draw(class_332 g, PokemonEntity entity, float centerX, float centerY, float spriteSize, int alpha) {
        Species species = entity.getExposedSpecies();
        // An immutable copy keeps the key's hash stable if the entity's aspects change later.
        Set<String> aspects = Set.copyOf(entity.getExposedAspects());
        Key key = new Key(species.getResourceIdentifier().toString(), aspects);
        FloatingState state = STATES.computeIfAbsent(key, ignored -> new FloatingState());

        // Clamped to 12–23 before scaling: spriteSize 8 gives 19.2, 4 gives 12, 10 gives 23.
        float edge = Math.max(12f, Math.min(23f, spriteSize * 2.4f)) * MapPreferences.iconScale();

        g.method_51452();
        // The rectangle is the edge-sized square around the center, rounded outward to whole
        // pixels.
        g.method_44379(
                (int) Math.floor(centerX - edge / 2f), (int) Math.floor(centerY - edge / 2f),
                (int) Math.ceil(centerX + edge / 2f), (int) Math.ceil(centerY + edge / 2f));
        g.method_51448().method_22903();
        g.method_51448().method_46416(centerX, centerY + edge * 0.15f, 300f);
        try {
            PokemonGuiUtilsKt.drawProfilePokemon(
                    new RenderablePokemon(species, aspects, class_1799.field_8037),
                    g.method_51448(),
                    new Quaternionf().rotationXYZ(0.22f, 0.61f, 0f), PoseType.PROFILE, state,
                    0f, edge * 0.25f, ProfileTransformType.PROFILE, false, 1f, 1f, 1f,
                    alpha / 255f, 0f, 0f, 0xF);
            rendered += 1;
        } finally {
            // Runs even when drawing throws, so shader colour and blending are reset for later
            // draws.
            g.method_51448().method_22909();
            g.method_44380();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }
}

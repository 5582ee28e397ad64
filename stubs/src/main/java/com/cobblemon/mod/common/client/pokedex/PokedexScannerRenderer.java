// Stand-in for Cobblemon's PokedexScannerRenderer: the scanner overlay; renderInfoFrames writes the focused Pokémon's species, level and
// size through RenderHelperKt.drawScaledText$default once its info frames are available. Frame art is inert.
package com.cobblemon.mod.common.client.pokedex;

import com.cobblemon.mod.common.client.CobblemonResources;
import com.cobblemon.mod.common.client.render.RenderHelperKt;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public class PokedexScannerRenderer {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public class_2960 infoFrameResource(boolean isLeft, int tier) {
            return class_2960.method_60655("cobblemon", "textures/gui/pokedex/scan/info_frame_" + (isLeft ? "left" : "right") + "_" + tier + ".png");
        }
    }

    /** Colour, opacity, width limit, centring and mouse position left to their defaults. */
    private static final int DEFAULTS = 0x40 | 0x80 | 0x100 | 0x200 | 0x800 | 0x1000;

    /**
     * Draws only the info-frame text, none of the scanner overlay that Cobblemon's renderer draws
     * around the screen centre.
     */
    public void onRenderOverlay(class_332 graphics, PokedexUsageContext usageContext, float tickDelta) {
        class_310 client = class_310.method_1551();
        int centerX = client.method_22683().method_4486() / 2;
        int centerY = client.method_22683().method_4502() / 2;
        renderInfoFrames(graphics, graphics.method_51448(), usageContext, centerX, centerY, tickDelta);
    }

    public void renderInfoFrames(class_332 graphics, class_4587 matrices, PokedexUsageContext usageContext, int centerX, int centerY, float tickDelta) {
        ScannableEntity scannable = usageContext.getScannableEntityInFocus();
        if (scannable != null && scannable.resolveEntityScan() instanceof PokemonEntity entity
                && Boolean.TRUE.equals(usageContext.getAvailableInfoFrames().get(0))) {
            class_2960 font = CobblemonResources.INSTANCE.getDEFAULT_LARGE();
            Pokemon pokemon = entity.getPokemon();
            RenderHelperKt.drawScaledText$default(graphics, font,
                    entity.getExposedSpecies().getTranslatedName(),
                    centerX, centerY - 70, 1F, 1F, 0, 0, false, true, null, null, DEFAULTS, null);
            RenderHelperKt.drawScaledText$default(graphics, font,
                    class_2561.method_43469("cobblemon.ui.lv.number", pokemon.getLevel()),
                    centerX - 74, centerY - 40, 1F, 1F, 0, 0, false, true, null, null, DEFAULTS, null);
            RenderHelperKt.drawScaledText$default(graphics, font,
                    class_2561.method_43471("cobblemon.ui.pokedex.size_category." + pokemon.getSizeCategory().name().toLowerCase(Locale.ROOT)),
                    centerX + 74, centerY - 40, 1F, 1F, 0, 0, false, true, null, null, DEFAULTS, null);
        }
    }
}

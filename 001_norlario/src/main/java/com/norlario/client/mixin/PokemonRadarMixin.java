/*
 * Takes over Radar.draw when PokemonEntity blips are present and the player layer is off. If
 * ServerRules.radarAllowed() is false, the whole draw is cancelled. Otherwise the blips are split
 * into PokemonEntity blips and the rest, and the rest go back through Radar.draw. Each
 * PokemonEntity blip is then drawn as a sprite or portrait, faded by |dy|, with a caret when |dy|
 * exceeds 3.
 */
package com.norlario.client.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.norlario.client.PokemonPortraits;
import com.norlario.client.PokemonSprites;

import dev.selvevel.ServerRules;
import dev.selvevel.render.MapIcons;
import dev.selvevel.render.MapViewport;
import dev.selvevel.render.Radar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Radar.class, remap = false)
public abstract class PokemonRadarMixin {
   @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
   private static void norlario$drawPokemon(class_332 g, MapViewport.View view, List<Radar.Blip> blips, boolean fullscreen, boolean players, CallbackInfo ci) {
      if (ServerRules.radarAllowed()) {
         if (!players) {
            List<Radar.Blip> selected = new ArrayList<>();
            List<Radar.Blip> rest = new ArrayList<>();

            for (Radar.Blip blip : blips) {
               if (blip.entity() instanceof PokemonEntity) {
                  selected.add(blip);
               } else {
                  rest.add(blip);
               }
            }

            if (!selected.isEmpty()) {
               ci.cancel();
               // This nested call re-enters this hook with a list holding no PokemonEntity blips.
               // There selected is empty, so the original draw runs for the rest.
               Radar.draw(g, view, rest, fullscreen, false);
               // method_44379 gets the corners of the view rectangle and is paired with
               // method_44380 after the loop, bracketing all PokemonEntity drawing.
               g.method_44379(view.x(), view.y(), view.x() + view.width(), view.y() + view.height());

               for (Radar.Blip blip : selected) {
                  // Alpha stays 255 up to |dy| 8, then drops by 1/40 per unit down to a floor of
                  // 0.45. For example, dy 28 gives 1 - 20/40 = 0.5, alpha 128; dy 40 hits the
                  // floor, alpha 115.
                  int alpha = (int)Math.round(255.0 * Math.max(0.45, 1.0 - Math.max(0.0, Math.abs(blip.dy()) - 8.0) / 40.0));
                  // PokemonPortraits is the fallback whenever PokemonSprites.draw returns false.
                  if (!PokemonSprites.INSTANCE.draw(g, (PokemonEntity)blip.entity(), blip.x(), blip.y(), blip.size(), alpha)) {
                     PokemonPortraits.draw(g, (PokemonEntity)blip.entity(), blip.x(), blip.y(), blip.size(), alpha);
                  }

                  if (Math.abs(blip.dy()) > 3.0) {
                     // For a blip of size 10 the caret is 7, placed at x + 7.6 and y - 4.5.
                     float caret = Math.max(4.0F, blip.size() * 0.7F);
                     float x = blip.x() + blip.size() * 0.55F + caret * 0.3F;
                     float y = blip.y() - blip.size() * 0.45F;
                     // A caret two units larger is drawn first in a second colour, then the
                     // regular one over it. Both carry alpha in the top byte and point by the sign
                     // of dy.
                     MapIcons.caret(g, x, y, caret + 2.0F, alpha << 24 | 1055256, blip.dy() < 0.0);
                     MapIcons.caret(g, x, y, caret, alpha << 24 | 16777215, blip.dy() < 0.0);
                  }
               }

               g.method_44380();
            }
         }
      } else {
         ci.cancel();
      }
   }
}

/*
 * Adds a SelvevelTileCache to each MapLevel so finished tile images can be reused instead of baked
 * again. Baked images are offered to the cache with the player's position, unless their key is
 * still in dirty or unsaved. When bake is called without block data, a cached image for the key's
 * current generation is queued on finished directly. markDirty invalidates the touched region,
 * while dropTiles, close and a changed overlay set empty the cache.
 */
package com.norlario.client.mixin;

import com.norlario.client.SelvevelCacheAccess;
import com.norlario.client.SelvevelTileCache;

import dev.selvevel.Projection;
import dev.selvevel.bake.BlockLooks;
import dev.selvevel.bake.Overlays;
import dev.selvevel.bake.TileImage;
import dev.selvevel.bake.TileKey;
import dev.selvevel.data.TileStore;
import dev.selvevel.render.MapLevel;

import java.util.BitSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MapLevel.class, remap = false)
public abstract class SelvevelTileCacheMixin implements SelvevelCacheAccess {
   /**
    * Shadowed MapLevel state is read to decide what to cache, and written when a cached image
    * stands in for a bake.
    */
   @Shadow
   @Final
   private Map<TileKey, ?> dirty;
   @Shadow
   @Final
   private Map<TileKey, Long> unsaved;
   @Shadow
   @Final
   private Set<TileKey> inFlight;
   @Shadow
   @Final
   private ConcurrentLinkedQueue<TileImage> finished;
   @Shadow
   private volatile Overlays overlays;

   /**
    * Stub only: Mixin binds calls to the real MapLevel.generation, so this body never runs.
    */
   @Shadow
   private int generation(TileKey key) {
      throw new AssertionError();
   }

   /**
    * One cache per MapLevel, held by that level and exposed through norlario$tileCache.
    */
   @Unique
   private final SelvevelTileCache norlario$cache = new SelvevelTileCache();
   /**
    * This is false only in a development environment with the norlario.mapCacheBaseline system
    * property set. It turns off reuse but not invalidation.
    */
   @Unique
   private static final boolean norlario$enabled = !FabricLoader.getInstance().isDevelopmentEnvironment() || !Boolean.getBoolean("norlario.mapCacheBaseline");

   @Override
   public SelvevelTileCache norlario$tileCache() {
      return norlario$cache;
   }

   /**
    * require = 2 makes mixin application fail unless at least two baked calls in update are
    * redirected.
    */
   @Redirect(
      method = "update",
      at = @At(value = "INVOKE", target = "Ldev/selvevel/data/TileStore;baked(Ldev/selvevel/bake/TileImage;)V"),
      require = 2
   )
   private void norlario$rememberCompleted(TileStore store, TileImage image) {
      // The store always gets the image first, so the original behaviour holds even with caching
      // off.
      store.baked(image);
      if (norlario$enabled) {
         // Images whose key is still in dirty or unsaved are never kept, and any cached copy for
         // that key is removed.
         if (!this.dirty.containsKey(image.key()) && !this.unsaved.containsKey(image.key())) {
            class_746 player = class_310.method_1551().field_1724;
            // With no client player there is no position to record, so the image is skipped and
            // nothing is removed.
            if (player != null) {
               this.norlario$cache.offer(image, player.method_23317(), Projection.v(player.method_23318(), player.method_23321()));
            }
         } else {
            this.norlario$cache.remove(image.key());
         }
      }
   }

   @Inject(method = "bake", at = @At("HEAD"), cancellable = true)
   private void norlario$reuseCompleted(TileKey key, BlockLooks looks, BitSet blocks, CallbackInfo ci) {
      if (norlario$enabled) {
         // Block data means a fresh bake is under way, so any cached image for the key is
         // discarded and the bake proceeds.
         if (blocks != null) {
            this.norlario$cache.remove(key);
         } else {
            // take is asked for the key at its current generation; a null result lets the normal
            // bake run.
            TileImage image = this.norlario$cache.take(key, this.generation(key));
            if (image != null) {
               // On a hit the key is marked in flight and the image is queued on finished, then
               // the bake itself is cancelled.
               this.inFlight.add(key);
               this.finished.add(image);
               ci.cancel();
            }
         }
      }
   }

   @Inject(method = "markDirty", at = @At("HEAD"))
   private void norlario$changed(int layer, double u0, double v0, double u1, double v1, long now, boolean terrain, CallbackInfo ci) {
      // Unconditional: every marked region is invalidated in the cache, whatever norlario$enabled
      // says.
      this.norlario$cache.invalidate(layer, u0, v0, u1, v1);
   }

   @Inject(method = "dropTiles", at = @At("HEAD"))
   private void norlario$changedStyle(boolean cavesOnly, CallbackInfo ci) {
      this.norlario$cache.clear();
   }

   @Inject(method = "setOverlays", at = @At("HEAD"))
   private void norlario$changedOverlays(Overlays next, CallbackInfo ci) {
      // Objects.equals handles null on either side, so the cache is cleared only when the overlay
      // set changes, including to or from null.
      if (!Objects.equals(this.overlays, next)) {
         this.norlario$cache.clear();
      }
   }

   @Inject(method = "close", at = @At("HEAD"))
   private void norlario$closed(CallbackInfo ci) {
      this.norlario$cache.clear();
   }
}

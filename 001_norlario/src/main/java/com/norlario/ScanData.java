/*
 * Answers a scan request with a ScanDetailsPayload for one Cobblemon entity, once the viewer is
 * actively using a phone, a per-player window has passed and PokemonScanner itself targets that
 * entity at the clamped zoom. Any failed check returns with no reply. lastRequest keeps each
 * viewer's last counted request and NorlaRio clears it on disconnect.
 */
package com.norlario;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokedex.scanner.PokemonScanner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/** Server-side scanner access for the Rotom Phone. */
public final class ScanData {

    private static final Map<UUID, Integer> lastRequest = new HashMap<>();

    public static void forget(UUID playerId) {
        lastRequest.remove(playerId);
    }

    /** Sends level and wild IVs only if the real Cobblemon scanner currently allows them. */
    public static void request(class_3222 viewer, ScanRequestPayload payload) {
        if (!viewer.method_5805() || viewer.method_7325() || !viewer.method_6115()
                || !NorlaRio.isPhone(viewer.method_6030())) {
            return;
        }
        int now = viewer.method_5682().method_3780();
        // The default now − 10 lets a first request through; after one at 100, requests at 101 to
        // 109 are dropped and 110 passes. The value is stored before the entity checks, so a
        // rejected request also starts a new window.
        if (now - lastRequest.getOrDefault(viewer.method_5667(), now - 10) < 10) {
            return;
        }
        lastRequest.put(viewer.method_5667(), now);
        var entity = viewer.method_37908().method_8469(payload.entityId());
        if (!(entity instanceof PokemonEntity pokemonEntity) || !pokemonEntity.method_5805()) {
            return;
        }
        int zoom = Math.clamp(payload.zoom(), 0, 4);
        var scanner = PokemonScanner.INSTANCE;
        if (!scanner.isEntityInRange(viewer, pokemonEntity, zoom)) {
            return;
        }

        var scannable = scanner.findScannableEntity(viewer, zoom);
        // Being in range is not enough, since the reply only covers the entity the scanner picks
        // for this viewer and zoom.
        if (scannable == null || scannable.resolveEntityScan() != pokemonEntity) {
            return;
        }
        var pokemon = pokemonEntity.getPokemon();
        var ivs = pokemon.getIvs();
        boolean wild = pokemon.isWild();
        // A non-wild Pokémon gets -1 for each of the six IVs.
        ServerPlayNetworking.send(viewer, new ScanDetailsPayload(
                pokemonEntity.method_5667(), pokemon.getLevel(), pokemon.getSizeCategory().name(),
                wild,
                wild ? ivs.getOrDefault(Stats.HP) : -1,
                wild ? ivs.getOrDefault(Stats.ATTACK) : -1,
                wild ? ivs.getOrDefault(Stats.DEFENCE) : -1,
                wild ? ivs.getOrDefault(Stats.SPECIAL_ATTACK) : -1,
                wild ? ivs.getOrDefault(Stats.SPECIAL_DEFENCE) : -1,
                wild ? ivs.getOrDefault(Stats.SPEED) : -1));
    }
}

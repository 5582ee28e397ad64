// Stand-in for Cobblemon's PokemonScanner: finds the scannable entity a player's look ray points at within the zoom's range.
package com.cobblemon.mod.common.pokedex.scanner;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;

public final class PokemonScanner {
    public static final PokemonScanner INSTANCE = new PokemonScanner();

    private PokemonScanner() {}

    /** Scan range in blocks: 12 unzoomed, 6 more per zoom level. */
    private static double range(int zoomLevel) {
        return 12.0 + 6.0 * zoomLevel;
    }

    /** The nearest living scannable entity whose body (with half a block to spare) the look ray from the eyes passes through, within range. */
    public ScannableEntity findScannableEntity(class_1657 player, int zoomLevel) {
        double range = range(zoomLevel);
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0F);
        class_238 area = new class_238(eye.field_1352 - range, eye.field_1351 - range, eye.field_1350 - range,
                eye.field_1352 + range, eye.field_1351 + range, eye.field_1350 + range);
        ScannableEntity found = null;
        double nearest = range;
        for (class_1297 entity : player.method_37908().method_8335(player, area)) {
            if (!(entity instanceof ScannableEntity scannable) || !entity.method_5805()) {
                continue;
            }
            class_243 offset = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0).method_1020(eye);
            double along = offset.method_1026(look);
            if (along <= 0.0 || along > nearest) {
                continue;
            }
            double aside = offset.method_1020(look.method_1021(along)).method_1033();
            if (aside <= Math.max(entity.method_17681(), entity.method_17682()) / 2.0 + 0.5) {
                found = scannable;
                nearest = along;
            }
        }
        return found;
    }

    public boolean isEntityInRange(class_1657 player, class_1297 entity, int zoomLevel) {
        return player.method_37908() == entity.method_37908()
                && player.method_33571().method_1022(entity.method_19538()) <= range(zoomLevel);
    }
}

// Stand-in for Cobblemon's PokedexUsageContext: the client's Pokédex scanner state (GUI open, focus, zoom, scan progress, what the scan teaches);
// a species scanned to 100 is registered through onServerConfirmedRegister.
package com.cobblemon.mod.common.pokedex.scanner;

import com.cobblemon.mod.common.api.pokedex.PokedexLearnedInformation;
import com.cobblemon.mod.common.client.pokedex.PokedexScannerRenderer;
import com.cobblemon.mod.common.client.pokedex.PokedexType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.pokedex.ServerConfirmedRegisterPacket;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class PokedexUsageContext {
    /** Ticks of use before the scanning GUI opens. */
    public static final int OPEN_SCANNER_BUFFER_TICKS = 5;
    private static final int SCAN_PROGRESS_PER_TICK = 5;

    private PokedexType type = PokedexType.RED;
    private boolean scanningGuiOpen;
    private ScannableEntity scannableEntityInFocus;
    private boolean pokemonInFocusOwned;
    private int scanningProgress;
    private class_2960 scannedSpecies;
    private PokedexLearnedInformation newPokemonInfo = PokedexLearnedInformation.NONE;
    private float zoomLevel;
    private final List<Boolean> availableInfoFrames = new ArrayList<>(Arrays.asList(null, null, null, null));
    /** Species this client's Pokédex has registered. */
    private final Set<class_2960> registered = new HashSet<>();
    private final PokedexScannerRenderer renderer = new PokedexScannerRenderer();

    public void setType(PokedexType type) {
        this.type = type;
    }

    public boolean getScanningGuiOpen() {
        return scanningGuiOpen;
    }

    public ScannableEntity getScannableEntityInFocus() {
        return scannableEntityInFocus;
    }

    public boolean isPokemonInFocusOwned() {
        return pokemonInFocusOwned;
    }

    public int getScanningProgress() {
        return scanningProgress;
    }

    public class_2960 getScannedSpecies() {
        return scannedSpecies;
    }

    public PokedexLearnedInformation getNewPokemonInfo() {
        return newPokemonInfo;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public List<Boolean> getAvailableInfoFrames() {
        return availableInfoFrames;
    }

    /** Closes the scanning GUI and drops the scan; the focus too when resetFocus. */
    public void resetState(boolean resetFocus) {
        scanningGuiOpen = false;
        clearScan();
        if (resetFocus) {
            scannableEntityInFocus = null;
        }
    }

    private void clearScan() {
        pokemonInFocusOwned = false;
        scanningProgress = 0;
        scannedSpecies = null;
        newPokemonInfo = PokedexLearnedInformation.NONE;
        Collections.fill(availableInfoFrames, null);
    }

    /** One tick of use: the GUI opens after OPEN_SCANNER_BUFFER_TICKS, then the focus is tracked and scanned. */
    public void useTick(class_1657 user, int ticksInUse, boolean inUse) {
        if (inUse && ticksInUse >= OPEN_SCANNER_BUFFER_TICKS) {
            scanningGuiOpen = true;
        }
        if (scanningGuiOpen) {
            tryScanPokemon(user);
        }
    }

    private void tryScanPokemon(class_1657 user) {
        ScannableEntity target = PokemonScanner.INSTANCE.findScannableEntity(user, (int) zoomLevel);
        if (target != scannableEntityInFocus) {
            // A new focus starts over: a registered species shows its info at once, an unknown one must be scanned.
            scannableEntityInFocus = target;
            clearScan();
            if (target != null && target.resolveEntityScan() instanceof PokemonEntity pokemon) {
                class_2960 species = pokemon.getExposedSpecies().getResourceIdentifier();
                pokemonInFocusOwned = user.method_5667().equals(pokemon.getPokemon().getOwnerUUID());
                if (registered.contains(species)) {
                    Collections.fill(availableInfoFrames, true);
                } else {
                    newPokemonInfo = PokedexLearnedInformation.SPECIES;
                    scannedSpecies = species;
                }
            }
        }
        if (scannedSpecies != null && scanningProgress < 100) {
            scanningProgress = Math.min(100, scanningProgress + SCAN_PROGRESS_PER_TICK);
            if (scanningProgress == 100) {
                onServerConfirmedRegister(new ServerConfirmedRegisterPacket(scannedSpecies, newPokemonInfo));
            }
        }
    }

    /** The species is registered and the info frames become available. */
    public void onServerConfirmedRegister(ServerConfirmedRegisterPacket packet) {
        registered.add(packet.getSpecies());
        Collections.fill(availableInfoFrames, true);
    }

    /** Draws the scanner overlay while the GUI is open and the player uses a Pokédex (called from the HUD each frame). */
    public void renderUpdate(class_332 graphics, float tickDelta) {
        class_1657 player = class_310.method_1551().field_1724;
        if (scanningGuiOpen && player != null && PlayerExtensionsKt.isUsingPokedex(player)) {
            renderer.onRenderOverlay(graphics, this, tickDelta);
        }
    }
}

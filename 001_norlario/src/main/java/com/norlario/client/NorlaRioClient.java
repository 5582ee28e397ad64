/*
 * Client entry point that registers the mod's client subsystems and network receivers. Each
 * WorldIdentityPayload, ScanDetailsPayload and RotomPayload receiver passes its work to
 * context.client().execute before touching MapIdentity, CommunityClient, PhoneScanOverlay or the
 * phone screens, so that state is changed from that executor rather than from the receiver
 * callback. MapIdentity is reset on join and on disconnect and is set again when an identity
 * packet arrives; disconnect also resets PhoneAudio and PhoneScanOverlay. RotomPayload action
 * codes choose which phone screen opens, and request sends such a code to the server.
 */
package com.norlario.client;

import com.norlario.DevelopmentHooks;
import com.norlario.RotomPayload;
import com.norlario.ScanDetailsPayload;
import com.norlario.WorldIdentityPayload;

import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3264;

public final class NorlaRioClient implements ClientModInitializer {
    @Override public void onInitializeClient() {
        CommunityClient.register();
        WaystoneSyncClient.register();
        // WaystonesCompat is only registered when the waystones mod is loaded.
        if (FabricLoader.getInstance().isModLoaded("waystones")) WaystonesCompat.register();
        // The hook is registered only in a development environment and only when the
        // norlario.communityRole property is exactly "a" or "b"; the "" default never matches.
        if (FabricLoader.getInstance().isDevelopmentEnvironment() && Set.of("a", "b")
                .contains(System.getProperty("norlario.communityRole", "")))
            DevelopmentHooks.register("com.norlario.client.CommunityNetworkCheck");
        // Registering PokemonSprites.INSTANCE as a reload listener lets it rebuild its data on
        // each resource reload for this resource type.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(PokemonSprites.INSTANCE);
        PhoneScanner.register();
        ClientPlayNetworking.registerGlobalReceiver(WorldIdentityPayload.ID, (packet, context) -> context.client().execute(() -> {
            // MapIdentity receives the id before CommunityClient.connected is told about it, so
            // both see the same world id.
            MapIdentity.receive(packet.id());
            CommunityClient.connected(packet.id());
        }));
        // Resetting on join drops the previous world's id until the new server's identity packet
        // arrives.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> MapIdentity.reset());
        ClientPlayNetworking.registerGlobalReceiver(ScanDetailsPayload.ID, (packet, context) -> context.client()
                .execute(() -> PhoneScanOverlay.receive(packet)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            PhoneAudio.reset();
            PhoneScanOverlay.clear();
            MapIdentity.reset();
        });
        // Boolean.getBoolean is true only when the norlario.preview system property is set to
        // "true".
        if (Boolean.getBoolean("norlario.preview")) DevelopmentHooks.register("com.norlario.client.PreviewCapture");
        ClientPlayNetworking.registerGlobalReceiver(RotomPayload.ID, (packet, context) -> context.client().execute(() -> {
            // OPEN_BOOT opens the boot screen and OPEN_MENU confirms it or opens the menu. OPEN_MAP
            // opens the map, and any other code is ignored.
            switch (packet.action()) {
                case RotomPayload.OPEN_BOOT -> { PhoneAudio.open(); context.client().method_1507(new BootScreen()); }
                case RotomPayload.OPEN_MENU -> {
                    PhoneAudio.open();
                    // When a BootScreen is already showing, OPEN_MENU calls menuConfirmed on it
                    // instead of replacing it with a new MenuScreen.
                    if (context.client().field_1755 instanceof BootScreen boot) boot.menuConfirmed();
                    else context.client().method_1507(new MenuScreen());
                }
                case RotomPayload.OPEN_MAP -> {
                    // RotomMapScreen uses dev.selvevel types, so it is only built when that mod is
                    // loaded. Otherwise the player gets a chat message.
                    if (FabricLoader.getInstance().isModLoaded("selvevel"))
                        context.client().method_1507(new RotomMapScreen());
                    else if (context.client().field_1724 != null) context.client().field_1724.method_7353(
                            class_2561.method_43471("norlario.map_missing"),
                            false);
                }
                default -> { }
            }
        }));
    }

    /** Envía la acción solicitada al servidor. */
    public static void request(int action) { ClientPlayNetworking.send(new RotomPayload(action)); }
}

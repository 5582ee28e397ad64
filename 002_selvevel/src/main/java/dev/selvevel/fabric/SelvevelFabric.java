/*
 * Wires the client mod into Fabric's client events at startup. Settings load first, then key
 * bindings are registered, then listeners are attached for HUD drawing, chunk loads, chat,
 * commands, connection changes, shutdown and the end of each tick. Each listener only forwards to
 * static methods of other classes, so those classes hold all the state. Join and disconnect both
 * reset the world key, the channels and the tracked players, so no such data carries over from one
 * connection to the next.
 */
package dev.selvevel.fabric;

import dev.selvevel.SelvevelClient;
import dev.selvevel.MapSession;
import dev.selvevel.MinimapHud;
import dev.selvevel.ServerRules;
import dev.selvevel.TrackedPlayers;
import dev.selvevel.WorldKey;
import dev.selvevel.XaeroChannels;
import dev.selvevel.waypoint.WaypointHud;
import dev.selvevel.waypoint.WaypointShare;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_4587;

public final class SelvevelFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        SelvevelClient.init();
        // SelvevelClient.init() only loads the settings; KEY_MAPPINGS is filled when SelvevelClient
        // loads, before any binding is registered.
        for (class_304 mapping : SelvevelClient.KEY_MAPPINGS) {
            KeyBindingHelper.registerKeyBinding(mapping);
        }
        // Both HUD objects are created once here and captured by the render listener, so the same
        // instances serve every frame for the whole client session.
        WaypointHud waypointHud = new WaypointHud();
        MinimapHud minimapHud = new MinimapHud();
        // Lift the map HUD far forward in Z so it draws above other HUD elements.
        HudRenderCallback.EVENT.register((graphics, deltaTracker) -> {
            class_4587 pose = graphics.method_51448();
            pose.method_22903();
            pose.method_46416(0.0f, 0.0f, 5000.0f);

            // Waypoints are drawn before the minimap, so where the two overlap the minimap lies on
            // top.
            waypointHud.render(graphics, deltaTracker);
            minimapHud.render(graphics, deltaTracker);

            pose.method_22909();
        });
        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> MapSession.chunkLoaded(level, chunk));
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> ServerRules.onServerMessage(message));
        // MODIFY_GAME lets the listener return a replacement message, so every incoming game
        // message passes through WaypointShare.withAddLink before it is shown.
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> WaypointShare.withAddLink(message));
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> WaypointShare.register(dispatcher));
        // Only disconnect clears the server rules; the join handler below does not touch them.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ServerRules.onDisconnect();
            WorldKey.onJoinOrLeave();
            XaeroChannels.onJoinOrLeave();
            TrackedPlayers.clear();
        });
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            WorldKey.onJoinOrLeave();
            XaeroChannels.onJoinOrLeave();
            TrackedPlayers.clear();
        });
        // Channel registration happens once at init, unlike the per-connection onJoinOrLeave
        // resets above.
        XaeroChannels.register();
        ClientLifecycleEvents.CLIENT_STOPPING.register((client) -> MapSession.close());
        ClientTickEvents.END_CLIENT_TICK.register(SelvevelClient::tick);
    }
}

/*
 * Sets up the mod on the server by registering four PhoneItem instances, the payload types and
 * receivers, and lifecycle and connection hooks, then routes every RotomPayload from a client
 * through act. Using a phone sends OPEN_BOOT to a player not yet initialized in TrainerData and
 * records when the boot began; a later COMPLETE_BOOT initializes the player and sends OPEN_MENU.
 * Heal and PC commands use cooldowns kept in TrainerData, with lengths from NorlaRioConfig, while
 * scan requests go to ScanData. The bootStarted and lastAction maps and ScanData's map hold
 * per-player state that the disconnect hook clears.
 */
package com.norlario;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.storage.pc.link.PCLink;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.client.pokedex.PokedexType;
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket;
import com.cobblemon.mod.common.net.messages.client.ui.PokedexUIPacket;
import com.norlario.community.CommunityServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class NorlaRio implements ModInitializer {

    /**
     * Four separate instances with identical behavior, so isPhone must test each one; a new
     * variant also needs its own registration and item group entry below.
     */
    public static final class_1792 NORMAL = new PhoneItem(), PIKACHU = new PhoneItem(),
            SPRIGATITO = new PhoneItem(), QUAXLY = new PhoneItem();

    /**
     * act accepts COMPLETE_BOOT from 8,200 ms after the first use, a 200 ms tolerance below this
     * value.
     */
    public static final long BOOT_DURATION_MS = 8_400L;
    /**
     * First phone use time of each uninitialized player in the current connection; act removes it
     * on a successful boot and the disconnect hook removes it on leave.
     */
    private static final Map<UUID, Long> bootStarted = new HashMap<>();
    /**
     * Time of each player's last accepted rate-limited command; a missing entry counts as 0, so a
     * player's first command passes the 500 ms check.
     */
    private static final Map<UUID, Long> lastAction = new HashMap<>();

    /**
     * Used both by act's shared gate and by the PC link's permission check; SCAN_START picks its
     * hand separately, trying method_6047 first.
     */
    public static boolean holding(class_1657 player) {
        return isPhone(player.method_6047()) || isPhone(player.method_6079());
    }

    public static boolean isPhone(class_1799 stack) {
        return stack.method_31574(NORMAL) || stack.method_31574(PIKACHU) || stack.method_31574(SPRIGATITO)
                || stack.method_31574(QUAXLY);
    }

    @Override
    public void onInitialize() {
        CommunityServer.register();
        WaystoneSyncServer.register();
        // Reloads cooldown lengths at every server start, before the SERVER_STARTED hook below
        // runs.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> NorlaRioConfig.load());
        // The community check loads only in development, and only when the JVM property
        // norlario.communityRole equals server.
        if (FabricLoader.getInstance().isDevelopmentEnvironment()
                && "server".equals(System.getProperty("norlario.communityRole"))) {
            DevelopmentHooks.register("com.norlario.community.CommunityServerCheck");
        }
        ServerLifecycleEvents.SERVER_STARTED.register(WorldIdentity::load);
        ServerLifecycleEvents.SERVER_STOPPED.register(WorldIdentity::forget);
        // Registered during initialization, so the type is known before the JOIN hook sends it to
        // each connecting player.
        PayloadTypeRegistry.playS2C().register(WorldIdentityPayload.ID, WorldIdentityPayload.CODEC);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> ServerPlayNetworking.send(
                handler.field_14140, new WorldIdentityPayload(WorldIdentity.load(server))));

        // Register items
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("norlario", "smart_rotom"), NORMAL);
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("norlario", "smart_rotom_pikachu"), PIKACHU);
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("norlario", "smart_rotom_sprigatito"), SPRIGATITO);
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("norlario", "smart_rotom_quaxly"), QUAXLY);

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(NORMAL);
            entries.method_45421(PIKACHU);
            entries.method_45421(SPRIGATITO);
            entries.method_45421(QUAXLY);
        });

        // Register packets and server receivers
        PayloadTypeRegistry.playC2S().register(RotomPayload.ID, RotomPayload.CODEC);
        // RotomPayload uses one ID in both directions and so needs both registrations, whereas
        // scan requests and scan details each travel one way only.
        PayloadTypeRegistry.playS2C().register(RotomPayload.ID, RotomPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ScanRequestPayload.ID, ScanRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ScanDetailsPayload.ID, ScanDetailsPayload.CODEC);
        // Both receivers queue their work with execute on the server rather than acting inside the
        // handler.
        ServerPlayNetworking.registerGlobalReceiver(ScanRequestPayload.ID,
                (payload, context) -> context.server().execute(
                        () -> ScanData.request(context.player(), payload)));


        ServerPlayNetworking.registerGlobalReceiver(RotomPayload.ID, (payload, context) -> {
            context.server().execute(() -> act(context.player(), payload.action()));
        });

        // After a reconnect an uninitialized player must use the phone again before COMPLETE_BOOT
        // can succeed, since no start time is left in bootStarted.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            bootStarted.remove(handler.field_14140.method_5667());
            lastAction.remove(handler.field_14140.method_5667());
            ScanData.forget(handler.field_14140.method_5667());
        });
    }

    /**
     * Handles one action code from a client in a fixed order: SCAN_STOP, the shared player gate,
     * SCAN_START, COMPLETE_BOOT, the initialization gate, the rate limit, then the service
     * branches. A code that matches no branch has no effect, though it still passes the rate limit
     * and updates lastAction.
     */
    private static void act(class_3222 player, int action) {
        // Checked before the shared gate, so stopping works whenever method_6030 returns a phone
        // stack, even if the player no longer passes the checks below.
        if (action == RotomPayload.SCAN_STOP && isPhone(player.method_6030())) {
            player.method_6075();
            return;
        }
        if (!holding(player) || !player.method_5805() || player.method_7325()) return;
        // Returns before the initialization check, so scanning does not need a finished boot.
        if (action == RotomPayload.SCAN_START) {
            // Start using the phone in whichever hand holds it.
            player.method_6019(isPhone(player.method_6047())
                    ? class_1268.field_5808 : class_1268.field_5810);
            return;
        }
        UUID playerId = player.method_5667();
        TrainerData trainerData = TrainerData.get(player.method_5682());
        long now = System.currentTimeMillis();
        // The first boot reveals the menu only once the boot sequence has had time to play.
        if (action == RotomPayload.COMPLETE_BOOT) {
            // Example: a first use at t=10,000 stores 10,000; a COMPLETE_BOOT at 18,100 is only
            // 8,100 ms later and is ignored with the start kept, while one at 18,300 passes. With
            // no stored start nothing happens.
            var started = bootStarted.get(playerId);
            if (started != null
                    && now - started >= BOOT_DURATION_MS - 200L) {
                trainerData.initialize(playerId);
                bootStarted.remove(playerId);
                ServerPlayNetworking.send(player, new RotomPayload(RotomPayload.OPEN_MENU));
            }
            return;
        }
        // COMPLETE_BOOT is handled above because it is the action that sets this state.
        if (!trainerData.isInitialized(playerId)) return;

        // Services still cooling down skip the 500 ms repeat guard so the cooldown
        // message is always shown; every other command is rate limited.
        boolean cooledService = (action == RotomPayload.HEAL || action == RotomPayload.PC)
                && trainerData.remaining(playerId, action == RotomPayload.HEAL, now) > 0;
        // Example: an accepted command at t=1,000 blocks others until t=1,500, where 1,500 − 1,000
        // = 500 is no longer under 500. A cooling HEAL or PC skips this and leaves lastAction
        // untouched.
        if (!cooledService && now - lastAction.getOrDefault(playerId, 0L) < 500L) return;
        if (!cooledService) lastAction.put(playerId, now);
        if (action == RotomPayload.POKEDEX) {
            new PokedexUIPacket(PokedexType.RED, null, null).sendToPlayer(player);
            player.method_17356(CobblemonSounds.POKEDEX_OPEN, class_3419.field_15248, 1.0F, 1.0F);
        } else if (action == RotomPayload.MAP) {
            ServerPlayNetworking.send(player, new RotomPayload(RotomPayload.OPEN_MAP));
        } else if (action == RotomPayload.HEAL || action == RotomPayload.PC) {
            boolean healAction = action == RotomPayload.HEAL;
            // Recomputed because HEAL and PC also reach this branch when nothing is cooling down;
            // the value is whole seconds rounded up.
            int left = trainerData.remaining(playerId, healAction, now);
            if (left > 0) {
                player.method_7353(class_2561.method_43469("norlario.cooldown",
                        class_2561.method_43471(healAction ? "norlario.heal" : "norlario.pc"), left)
                        .method_27692(class_124.field_1061), false);
                return;
            }
            // Checked before startCooldown, so a request refused during a battle does not use up
            // the cooldown.
            if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
                player.method_7353(class_2561.method_43471("norlario.in_battle").method_27692(class_124.field_1061), false);
                return;
            }
            // The cooldown starts before the heal or the PC opening; with 0 configured seconds the
            // next request finds nothing remaining.
            trainerData.startCooldown(playerId, healAction, now);
            if (action == RotomPayload.HEAL) {
                Cobblemon.INSTANCE.getStorage().getParty(player).heal();
                player.method_17356(CobblemonSounds.HEALING_MACHINE_ACTIVE, class_3419.field_15248, 1.0F, 1.0F);
                player.method_7353(class_2561.method_43471("norlario.healed").method_27692(class_124.field_1060), false);
            } else {
                var pc = Cobblemon.INSTANCE.getStorage().getPC(player);
                // The remote PC stays usable only while its owner is alive, holds a phone and is not battling.
                PCLinkManager.INSTANCE.addLink(new PCLink(pc, playerId) {
                    @Override public boolean isPermitted(class_3222 user) {
                        return user.method_5667().equals(playerId) && user.method_5805()
                                && holding(user)
                                && BattleRegistry.getBattleByParticipatingPlayer(user) == null;
                    }
                });
                new OpenPCPacket(pc).sendToPlayer(player);
                player.method_17356(CobblemonSounds.PC_ON, class_3419.field_15248, 1.0F, 1.0F);
            }
        }
    }

    /**
     * Shared by every phone variant; using one makes the server tell that player's client which
     * screen to open.
     */
    private static final class PhoneItem extends class_1792 {
        PhoneItem() { super(new class_1792.class_1793().method_7889(1)); }
        @Override public int method_7881(class_1799 stack, class_1309 user) { return 72_000; }
        @Override public class_1839 method_7853(class_1799 stack) { return class_1839.field_27079; }
        @Override public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            // Only class_3222 users get a payload and a boot timestamp; any other user just gets
            // the return value below.
            if (user instanceof class_3222 player) {
                boolean initialized = TrainerData.get(player.method_5682())
                        .isInitialized(player.method_5667());
                // putIfAbsent keeps the first use time, so using the phone again during the boot
                // does not restart the 8,400 ms wait.
                if (!initialized) bootStarted.putIfAbsent(player.method_5667(), System.currentTimeMillis());
                ServerPlayNetworking.send(player, new RotomPayload(initialized ? RotomPayload.OPEN_MENU : RotomPayload.OPEN_BOOT));
            }
            return class_1271.method_29237(user.method_5998(hand), world.field_9236);
        }
    }
}

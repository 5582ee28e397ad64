// Stand-in for the Waystones mod itself, with the work of its waystone block: registers the waystone item (the icon
// the phone map draws), keeps the world's waystones in <world save>/waystones.json, and place() does what placing a
// waystone and using it does in the game. The server fires WaystoneActivatedEvent on Balm's events and tells the
// clients concerned (payload waystones:update), which fire WaystoneUpdateReceivedEvent.
package net.blay09.mods.waystones;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.event.WaystoneActivatedEvent;
import net.blay09.mods.waystones.api.event.WaystoneUpdateReceivedEvent;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class Waystones implements ModInitializer, ClientModInitializer {
    /** The waystones of the running server's world. */
    public static final List<Waystone> WAYSTONES = new ArrayList<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path file;

    /** To a client: one of its player's waystones was activated or renamed. */
    private record Update() implements class_8710 {
        static final class_8710.class_9154<Update> ID = new class_8710.class_9154<>(class_2960.method_60655("waystones", "update"));

        @Override
        public class_8710.class_9154<Update> method_56479() {
            return ID;
        }
    }

    @Override
    public void onInitialize() {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("waystones", "waystone"), new class_1792(new class_1792.class_1793()));
        PayloadTypeRegistry.playS2C().register(Update.ID, class_9139.method_56431(new Update()));
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            file = server.method_27050(class_5218.field_24188).resolve("waystones.json");
            WAYSTONES.clear();
            try {
                if (Files.exists(file)) WAYSTONES.addAll(GSON.fromJson(Files.readString(file), new TypeToken<List<Waystone>>() { }));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(Update.ID, (update, context) -> Balm.getEvents().fireEvent(new WaystoneUpdateReceivedEvent()));
    }

    /** The player places a waystone at pos in its world (or renames the one standing there) and activates it. */
    public static Waystone place(class_3222 player, class_2338 pos, String name) {
        Waystone waystone = null;
        for (Waystone standing : WAYSTONES)
            if (standing.getPos().equals(pos) && standing.getDimension().equals(player.method_37908().method_27983())) waystone = standing;
        boolean renamed = waystone != null && !waystone.name.equals(name);
        if (waystone == null) {
            waystone = new Waystone(UUID.randomUUID(), player.method_37908().method_27983(), pos, name);
            WAYSTONES.add(waystone);
        }
        waystone.name = name;
        boolean activated = waystone.activatedBy.add(player.method_5667());
        if (activated) Balm.getEvents().fireEvent(new WaystoneActivatedEvent(player, waystone));
        for (class_3222 online : player.method_5682().method_3760().method_14571())
            if ((activated && online == player || renamed && waystone.activatedBy.contains(online.method_5667()))
                    && ServerPlayNetworking.canSend(online, Update.ID)) ServerPlayNetworking.send(online, new Update());
        try {
            Files.writeString(file, GSON.toJson(WAYSTONES));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return waystone;
    }
}

/*
 * Keeps a UUID in the overworld's saved data so each world has a lasting identity, and caches it
 * per running server in ACTIVE. load reads or creates the entry once per server, known returns
 * only what is already cached, and forget drops the cache entry. Call forget when a server shuts
 * down.
 */
package com.norlario;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class WorldIdentity extends class_18 {
	private final UUID id;
	private static final ConcurrentHashMap<MinecraftServer, UUID> ACTIVE = new ConcurrentHashMap<>();
	private static final class_18.class_8645<WorldIdentity> TYPE = new class_18.class_8645<>(
			() -> new WorldIdentity(UUID.randomUUID()), WorldIdentity::read, null
	);

	private WorldIdentity(UUID id) {
		this.id = id;
		// Runs for new and read instances alike.
		method_80();
	}

	private static WorldIdentity read(class_2487 nbt, class_7225.class_7874 registries) {
		// A saved record with no "id" key gets a new random UUID instead of failing.
		return new WorldIdentity(nbt.method_25928("id") ? nbt.method_25926("id") : UUID.randomUUID());
	}

	public static UUID load(MinecraftServer server) {
		// computeIfAbsent runs the lookup only on the first call for a server. Later calls return
		// the cached UUID without touching the storage manager.
		return ACTIVE.computeIfAbsent(server, s -> {
			class_26 manager = s.method_30002().method_17983();
			WorldIdentity identity = manager.method_17924(TYPE, "norlario_world_identity");
			manager.method_125();
			return identity.id;
		});
	}

	/**
	 * Returns null until load has run for this server, or after forget.
	 */
	public static UUID known(MinecraftServer server) {
		return ACTIVE.get(server);
	}

	public static void forget(MinecraftServer server) {
		ACTIVE.remove(server);
	}

	@Override
	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
		nbt.method_25927("id", id);
		return nbt;
	}
}

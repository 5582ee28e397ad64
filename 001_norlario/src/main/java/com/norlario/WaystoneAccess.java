/*
 * Reads, through reflection on the Waystones mod, the waystones a server player has activated and
 * turns each valid one into a WaystoneSyncPayload.Entry. The getters are looked up once by
 * resolve() and kept in the Adapter; activatedBy reuses them on every call. Any reflective,
 * linkage or cast failure yields an empty list, and only the first such failure is logged.
 */
package com.norlario;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

import org.slf4j.LoggerFactory;

final class WaystoneAccess {
	/**
	 * Holds the getters for the activated-waystones list and for each waystone's uid, dimension,
	 * position, name and validity.
	 */
	private record Adapter(Method activated, Method id, Method dimension, Method pos, Method name, Method valid) {}

	private static Adapter adapter;
	private static boolean resolved;
	private static boolean logged;

	private static Adapter resolve() throws ReflectiveOperationException {
		Class<?> api = Class.forName("net.blay09.mods.waystones.api.WaystonesAPI");
		Class<?> waystone = Class.forName("net.blay09.mods.waystones.api.Waystone");
		Method activated;
		try {
			activated = api.getMethod("getActivatedWaystones", class_1657.class);
		} catch (NoSuchMethodException older) {
			// Fall back to the manager class when the API method is absent
			activated = Class.forName("net.blay09.mods.waystones.core.PlayerWaystoneManager")
					.getMethod("getActivatedWaystones", class_1657.class);
		}
		return new Adapter(activated, waystone.getMethod("getWaystoneUid"), waystone.getMethod("getDimension"),
				waystone.getMethod("getPos"), waystone.getMethod("getName"), waystone.getMethod("isValid"));
	}

	static List<WaystoneSyncPayload.Entry> activatedBy(class_3222 player) {
		if (!FabricLoader.getInstance().isModLoaded("waystones")) return List.of();
		try {
			if (!resolved) {
				// Set before resolve() runs, so a failed lookup is never retried: adapter stays
				// null and later calls return empty at the next check.
				resolved = true;
				adapter = resolve();
			}
			if (adapter == null) return List.of();
			Collection<?> source = (Collection<?>) adapter.activated.invoke(null, player);
			ArrayList<WaystoneSyncPayload.Entry> result = new ArrayList<>(source.size());
			for (Object waystone : source) {
				// Boolean.TRUE.equals treats a null or non-Boolean result as invalid, so such
				// waystones are skipped.
				if (!Boolean.TRUE.equals(adapter.valid.invoke(waystone))) continue;
				Object value = adapter.name.invoke(waystone);
				// A name that is not a text object falls back to String.valueOf. A name built from
				// the untitled translation key becomes an empty string.
				String name = value instanceof class_2561 text ? text.getString() : String.valueOf(value);
				if (value instanceof class_2561 text
						&& text.method_10851() instanceof class_2588 content
						&& content.method_11022().equals("waystones.untitled_waystone")) name = "";
				if (name.length() > 256) {
					// Cuts to 256 chars to fit the payload's 256 limit, or to 255 when char 255 is
					// a high surrogate, so a surrogate pair is not split: a 300-char name whose
					// index 255 starts a pair keeps 255 chars.
					int end = Character.isHighSurrogate(name.charAt(255)) ? 255 : 256;
					name = name.substring(0, end);
				}
				result.add(new WaystoneSyncPayload.Entry((UUID) adapter.id.invoke(waystone),
						((class_5321<?>) adapter.dimension.invoke(waystone)).method_29177(),
						((class_2338) adapter.pos.invoke(waystone)).method_10062(), name));
			}
			return List.copyOf(result);
		} catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
			if (!logged) {
				logged = true;
				LoggerFactory.getLogger("norlario").warn("Cannot read this Waystones activation API", e);
			}
			return List.of();
		}
	}
}

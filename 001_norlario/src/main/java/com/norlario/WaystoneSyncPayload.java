/*
 * Carries the activated waystones from server to client in pages of at most PAGE_SIZE entries,
 * with a Request payload the client sends to ask for them. Pages of one reply share a snapshot
 * UUID, and only the final page has last set, so the client can join the pages and tell when the
 * list is complete. CODEC writes and reads the fields in the same order.
 */
package com.norlario;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WaystoneSyncPayload(UUID snapshot, boolean last, List<Entry> entries) implements class_8710 {
	/**
	 * Upper bound on entries per page, enforced by both encode and decode.
	 */
	public static final int PAGE_SIZE = 128;

	public record Entry(UUID id, class_2960 dimension, class_2338 pos, String name) {}

	/**
	 * Has no components, so the request carries no data and only its ID matters.
	 */
	public record Request() implements class_8710 {
		public static final class_8710.class_9154<Request> ID = new class_8710.class_9154<>(class_2960.method_60655("norlario", "personal_waystones_request"));
		public static final class_9139<class_9129, Request> CODEC = class_9139.method_56431(new Request());

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return ID;
		}
	}

	public static final class_8710.class_9154<WaystoneSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("norlario", "personal_waystones"));
	public static final class_9139<class_9129, WaystoneSyncPayload> CODEC = new class_9139<>() {
		@Override
		public WaystoneSyncPayload decode(class_9129 buf) {
			UUID snapshot = buf.method_10790();
			boolean last = buf.readBoolean();
			int count = buf.method_10816();
			// Checked before the list is allocated, so a negative or oversized count is rejected
			// without reserving space for it.
			if (count < 0 || count > PAGE_SIZE) throw new IllegalArgumentException("Waystone page size");
			ArrayList<Entry> list = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				// Reads id, dimension, position and name in the order encode writes them; the name
				// uses the same 256 limit.
				list.add(new Entry(buf.method_10790(), buf.method_10810(), buf.method_10811(), buf.method_10800(256)));
			}
			return new WaystoneSyncPayload(snapshot, last, List.copyOf(list));
		}

		@Override
		public void encode(class_9129 buf, WaystoneSyncPayload payload) {
			// The sender must split larger lists into pages first, as WaystoneSyncServer does.
			if (payload.entries.size() > PAGE_SIZE) throw new IllegalArgumentException("Waystone page size");
			buf.method_10797(payload.snapshot);
			buf.method_52964(payload.last);
			buf.method_10804(payload.entries.size());
			for (Entry entry : payload.entries) {
				buf.method_10797(entry.id);
				buf.method_10812(entry.dimension);
				buf.method_10807(entry.pos);
				buf.method_10788(entry.name, 256);
			}
		}
	};

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}

/*
 * Sends a world's identity UUID as a single-field payload. The codec writes and reads just that
 * UUID.
 */
package com.norlario;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WorldIdentityPayload(UUID id) implements class_8710 {
	public static final class_8710.class_9154<WorldIdentityPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("norlario", "world_identity"));
	/**
	 * Encode and decode touch only the id, so both sides must agree on that one field.
	 */
	public static final class_9139<class_9129, WorldIdentityPayload> CODEC = new class_9139<>() {
		@Override
		public WorldIdentityPayload decode(class_9129 buf) {
			return new WorldIdentityPayload(buf.method_10790());
		}

		@Override
		public void encode(class_9129 buf, WorldIdentityPayload payload) {
			buf.method_10797(payload.id);
		}
	};

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}

/*
 * Defines the single string-carrying payload for the "norlario"/"community" channel, identified by
 * ID. CODEC reads and writes that one string, passing the same 128 * 1024 = 131072 bound in both
 * directions, so each side applies the same limit.
 */
package com.norlario.community;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CommunityPayload(String json) implements class_8710 {
	public static final class_8710.class_9154<CommunityPayload> ID =
			new class_8710.class_9154<>(class_2960.method_60655("norlario", "community"));
	public static final class_9139<class_9129, CommunityPayload> CODEC = new class_9139<>() {
		@Override public CommunityPayload decode(class_9129 buf) { return new CommunityPayload(buf.method_10800(128 * 1024)); }
		@Override public void encode(class_9129 buf, CommunityPayload value) { buf.method_10788(value.json, 128 * 1024); }
	};
	@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}

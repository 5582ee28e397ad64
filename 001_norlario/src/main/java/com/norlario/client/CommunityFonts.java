/*
 * Calls method_2014 on three norlario font storages for code points 32 to 255 and ten more, once
 * per storage, reaching the storages through CommunityFontAccessor on the renderer.
 */
package com.norlario.client;

import com.norlario.client.mixin.CommunityFontAccessor;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_377;

final class CommunityFonts {
    private static final Map<class_377, Object> prepared = new WeakHashMap<>();
    private CommunityFonts() {}

    static void prepare(class_327 renderer) {
        Function<class_2960, class_377> fonts = ((CommunityFontAccessor) renderer).norlario$fonts();
        for (String name : List.of("ui", "community_body", "community_heading")) {
            class_377 storage = fonts.apply(class_2960.method_60655("norlario", name));
            Object generation = storage.method_2014(65);
            // The object method_2014(65) returns acts as a marker: while it is the same instance
            // as the stored one, the storage counts as already warmed and is skipped. The map's
            // weak keys drop storages that are no longer referenced.
            if (prepared.get(storage) == generation) continue;
            for (int code = 32; code < 256; code++) storage.method_2014(code);
            for (int code : new int[]{8230, 8211, 8212, 8216, 8217, 8220, 8221, 8592, 10003, 10005}) storage.method_2014(code);
            prepared.put(storage, generation);
        }
    }
}

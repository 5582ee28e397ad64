// Stand-in for Emojiful's client side: its emoji catalogue, a handful of emojis in two categories (textures
// emojiful:textures/emoji/<name>.png, blank placeholders), filled when the mod starts on a client. The picker's rows
// hold up to nine emojis each.
package com.hrznstudio.emojiful;

import com.hrznstudio.emojiful.api.Emoji;
import com.hrznstudio.emojiful.api.EmojiCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_2960;

public final class ClientEmojiHandler implements ClientModInitializer {
    public static final List<EmojiCategory> CATEGORIES = new ArrayList<>();
    public static final Map<EmojiCategory, List<Emoji[]>> SORTED_EMOJIS_FOR_SELECTION = new LinkedHashMap<>();

    @Override
    public void onInitializeClient() {
        category("Smileys", "smile", "grin", "wink", "cry");
        category("Nature", "star", "fire", "leaf");
    }

    private static void category(String name, String... emojis) {
        EmojiCategory category = new EmojiCategory(name);
        List<Emoji[]> rows = new ArrayList<>();
        for (int i = 0; i < emojis.length; i += 9) {
            rows.add(Arrays.stream(emojis, i, Math.min(emojis.length, i + 9))
                    .map(emoji -> new Emoji(List.of(":" + emoji + ":"), class_2960.method_60655("emojiful", "textures/emoji/" + emoji + ".png")))
                    .toArray(Emoji[]::new));
        }
        CATEGORIES.add(category);
        SORTED_EMOJIS_FOR_SELECTION.put(category, rows);
    }
}

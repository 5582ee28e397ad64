// Stand-in for Emojiful's Emoji: one emoji, the codes that stand for it (the first is the one typed) and its texture. The
// three static ids are the textures Emojiful shows while an emoji's image is loading, offline or broken.
package com.hrznstudio.emojiful.api;

import java.util.List;

import net.minecraft.class_2960;

public class Emoji {
    public static final class_2960 loading_texture = class_2960.method_60655("emojiful", "textures/gui/loading.png");
    public static final class_2960 noSignal_texture = class_2960.method_60655("emojiful", "textures/gui/no_signal.png");
    public static final class_2960 error_texture = class_2960.method_60655("emojiful", "textures/gui/error.png");

    public final List<String> strings;
    private final class_2960 texture;

    public Emoji(List<String> strings, class_2960 texture) {
        this.strings = List.copyOf(strings);
        this.texture = texture;
    }

    /** The texture to draw: here every emoji's image is in the mod's own assets. */
    public class_2960 getResourceLocationForBinding() {
        return texture;
    }
}

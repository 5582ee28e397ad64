// Stand-in for Minecraft's PlayerListEntry (intermediary class_640): one player in the server's player list, with profile and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_8685 skinTextures;
    private final class_1934 gameMode = class_1934.field_9215;

    public class_640(GameProfile profile, boolean secureChatEnforced) {
        this.profile = profile;
        this.skinTextures = class_1068.method_4648(profile.getId());
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_1934 method_2958() {
        return gameMode;
    }

    public class_8685 method_52810() {
        return skinTextures;
    }
}

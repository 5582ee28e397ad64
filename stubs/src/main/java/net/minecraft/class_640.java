// Stand-in for Minecraft's PlayerListEntry (intermediary class_640): one player in the server's player list, with profile and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

public class class_640 {
    private final GameProfile profile;
    private class_8685 skinTextures;
    private boolean skinLoaded;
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

    /**
     * The skin server is a folder: {@code <game dir>/skins/<player name>.png}, when there, is the player's skin, registered
     * on first use as {@code minecraft:skins/<sha1>} like a downloaded one; otherwise the default skin.
     */
    public class_8685 method_52810() {
        if (!skinLoaded) {
            skinLoaded = true;
            Path file = class_310.method_1551().field_1697.toPath().resolve("skins").resolve(profile.getName() + ".png");
            try {
                byte[] bytes = Files.readAllBytes(file);
                class_2960 id = class_2960.method_60656("skins/" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes)));
                class_310.method_1551().method_1531().method_4616(id, new class_1043(class_1011.method_49277(bytes)));
                skinTextures = new class_8685(id, null, null, null, class_8685.class_7920.field_41123, false);
            } catch (Exception ignored) {
                // No skin on the skin server: the default one stays.
            }
        }
        return skinTextures;
    }
}

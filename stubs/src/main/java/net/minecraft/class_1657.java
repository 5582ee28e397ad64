// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a player with its game profile; the subclass tells whether it is a spectator.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    public abstract boolean method_7325();

    /** Sends a chat line (or an action-bar line when {@code overlay}) to this player. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}

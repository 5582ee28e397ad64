// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player in the client world, with skin and game mode from the player list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    public final class_638 field_17892;

    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
        this.field_17892 = world;
    }

    private class_640 method_3123() {
        class_634 handler = class_310.method_1551().method_1562();
        return handler == null ? null : handler.method_2871(method_5667());
    }

    @Override
    public boolean method_7325() {
        class_640 entry = method_3123();
        return entry != null && entry.method_2958() == class_1934.field_9219;
    }

    public class_8685 method_52814() {
        class_640 entry = method_3123();
        return entry == null ? class_1068.method_4648(method_5667()) : entry.method_52810();
    }
}

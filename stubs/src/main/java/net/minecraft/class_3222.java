// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player on the server, with its game mode; chat and game messages sent to it are printed and kept in messages.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    /** Every message sent to this player, oldest first. */
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();
    private class_1934 gameMode = class_1934.field_9215;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    @Override
    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }

    public boolean method_7336(class_1934 gameMode) {
        if (this.gameMode == gameMode) return false;
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        System.out.println("[to " + method_7334().getName() + (overlay ? ", action bar" : "") + "] " + message.getString());
    }
}

// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client end of the play connection; the game stand-in subclasses it to send chat and commands.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

public abstract class class_634 {
    protected final class_310 field_3690;
    private final GameProfile field_3697;
    protected final Map<UUID, class_640> field_3693 = new LinkedHashMap<>();
    protected final CommandDispatcher<Object> field_3696 = new CommandDispatcher<>();
    protected class_638 field_3699;

    protected class_634(class_310 client, GameProfile profile) {
        this.field_3690 = client;
        this.field_3697 = profile;
    }

    public GameProfile method_2877() {
        return field_3697;
    }

    public class_640 method_2871(UUID uuid) {
        return field_3693.get(uuid);
    }

    public Collection<class_640> method_2880() {
        return field_3693.values();
    }

    public CommandDispatcher<Object> method_2886() {
        return field_3696;
    }

    public abstract void method_45729(String message);

    public abstract void method_45730(String command);

    /** A chunk column's light arrived: it is recomputed from the blocks and every section of both layers reports the change. */
    public void method_38543(int x, int z, class_6606 data) {
        class_638 world = field_3699;
        world.method_22336().light(x, z);
        class_631 chunks = world.method_2935();
        for (int y = world.method_31607() >> 4; y <= world.method_31600() - 1 >> 4; y++) {
            chunks.method_12247(class_1944.field_9284, class_4076.method_18676(x, y, z));
            chunks.method_12247(class_1944.field_9282, class_4076.method_18676(x, y, z));
        }
    }

    /** A player died (the death screen is not stood in). */
    public void method_34075(class_5892 packet) {
    }
}

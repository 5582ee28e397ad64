// Stand-in for Minecraft's World (intermediary class_1937): a level: its dimension, chunks, light, biomes and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922, class_4543.class_4544 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));

    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final class_2874 dimension;
    private final class_5455 registries;
    private final class_4543 biomeAccess;
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private class_2338 spawnPos = class_2338.field_10980;

    protected class_1937(boolean isClient, class_5321<class_1937> key, class_2874 dimension, class_5455 registries, long biomeSeed) {
        this.field_9236 = isClient;
        this.key = key;
        this.dimension = dimension;
        this.registries = registries;
        this.biomeAccess = new class_4543(this, biomeSeed);
    }

    public abstract class_2802 method_2935();

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_2874 method_8597() {
        return dimension;
    }

    public class_5455 method_30349() {
        return registries;
    }

    public class_4543 method_22385() {
        return biomeAccess;
    }

    public class_3568 method_22336() {
        return method_2935().method_12130();
    }

    public int method_31607() {
        return dimension.comp_651();
    }

    public int method_31600() {
        return dimension.comp_651() + dimension.comp_652();
    }

    /** The loaded chunk holding a block position, or null. */
    public class_2818 method_8500(class_2338 pos) {
        // Passes false for loading, so an unloaded chunk gives null; Minecraft's version loads the
        // chunk rather than give null.
        return (class_2818) method_2935().method_2857(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12803, false);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = method_8500(pos);
        // There is no height check, and a chunk that is not loaded gives plain air, unlike
        // Minecraft, which gives void air outside the height limit.
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    /** Sets a block state in a loaded chunk; false when the chunk is not loaded or nothing changed. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2818 chunk = method_8500(pos);
        // The flags are ignored here, while Minecraft uses their bits for neighbour updates and
        // for sending the change to clients.
        return chunk != null && chunk.method_12010(pos, state, false) != null;
    }

    public int method_8314(class_1944 type, class_2338 pos) {
        return method_22336().method_15562(type).method_15543(pos);
    }

    public boolean method_8311(class_2338 pos) {
        return method_8314(class_1944.field_9284, pos) >= 15;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biomeAccess.method_22393(pos);
    }

    /** The stored biome of a quart (4x4x4 cell); plains where no chunk is loaded. */
    @Override
    public class_6880<class_1959> method_16359(int biomeX, int biomeY, int biomeZ) {
        class_2791 chunk = method_2935().method_2857(biomeX >> 2, biomeZ >> 2, class_2806.field_12794, false);
        int y = class_3532.method_15340(biomeY << 2, method_31607(), method_31600() - 1);
        // Gives plains for a chunk that is not loaded; Minecraft asks the chunk generator for the
        // biome there.
        return chunk == null ? registries.method_30530(class_7924.field_41236).method_46747(class_1972.field_9451)
                : chunk.method_12006()[chunk.method_31602(y)].method_38294().method_12321(biomeX & 3, y >> 2 & 3, biomeZ & 3);
    }

    public boolean method_8649(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        return true;
    }

    /** Takes the entity out of the world (a player who left); the game stand-in's hook. */
    public void removeEntity(int id) {
        entities.remove(id);
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    /** The entities other than {@code except} whose boxes meet {@code box}. */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) if (entity != except && entity.method_5829().method_994(box)) found.add(entity);
        return found;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1297 entity : entities.values()) if (entity instanceof class_1657 player && player.method_5667().equals(uuid)) return player;
        return null;
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    public void setSpawnPos(class_2338 pos) {
        this.spawnPos = pos;
    }

    public MinecraftServer method_8503() {
        return null;
    }
}

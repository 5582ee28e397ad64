// Stand-in for Minecraft's EntityType (intermediary class_1299): an entity type with its id (in class_7923.field_41177), size and eye height.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /**
     * Only these types are registered in this stub, a small part of the game's entity types.
     */
    public static final class_1299<class_1657> field_6097 = register("player", 0.6f, 1.8f, 1.62f);
    public static final class_1299<class_1308> field_6051 = register("zombie", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6071 = register("husk", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6123 = register("drowned", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6054 = register("villager", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6077 = register("zombie_villager", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_17713 = register("wandering_trader", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6137 = register("skeleton", 0.6f, 1.99f);
    public static final class_1299<class_1308> field_6098 = register("stray", 0.6f, 1.99f);
    public static final class_1299<class_1308> field_6076 = register("wither_skeleton", 0.7f, 2.4f);
    public static final class_1299<class_1308> field_49148 = register("bogged", 0.6f, 1.99f);
    public static final class_1299<class_1308> field_6046 = register("creeper", 0.6f, 1.7f);
    public static final class_1299<class_1308> field_6079 = register("spider", 1.4f, 0.9f);
    public static final class_1299<class_1308> field_6084 = register("cave_spider", 0.7f, 0.5f);
    public static final class_1299<class_1308> field_6091 = register("enderman", 0.6f, 2.9f);
    public static final class_1299<class_1308> field_6145 = register("witch", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6099 = register("blaze", 0.6f, 1.8f);
    public static final class_1299<class_1308> field_22281 = register("piglin", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_25751 = register("piglin_brute", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6050 = register("zombified_piglin", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6105 = register("pillager", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6117 = register("vindicator", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6090 = register("evoker", 0.6f, 1.95f);
    public static final class_1299<class_1308> field_6134 = register("ravager", 1.95f, 2.2f);
    public static final class_1299<class_1308> field_6147 = register("iron_golem", 1.4f, 2.7f);
    public static final class_1299<class_1308> field_6085 = register("cow", 0.9f, 1.4f);
    public static final class_1299<class_1308> field_6143 = register("mooshroom", 0.9f, 1.4f);
    public static final class_1299<class_1308> field_6093 = register("pig", 0.9f, 0.9f);
    public static final class_1299<class_1308> field_6115 = register("sheep", 0.9f, 1.3f);
    public static final class_1299<class_1308> field_6132 = register("chicken", 0.4f, 0.7f);
    public static final class_1299<class_1308> field_6055 = register("wolf", 0.6f, 0.85f);
    public static final class_1299<class_1308> field_16281 = register("cat", 0.6f, 0.7f);
    public static final class_1299<class_1308> field_17943 = register("fox", 0.6f, 0.7f);
    public static final class_1299<class_1308> field_6140 = register("rabbit", 0.4f, 0.5f);
    public static final class_1299<class_1308> field_6042 = register("polar_bear", 1.4f, 1.4f);
    public static final class_1299<class_1308> field_6146 = register("panda", 1.3f, 1.25f);
    public static final class_1299<class_1308> field_6087 = register("dolphin", 0.9f, 0.6f);
    public static final class_1299<class_1308> field_38384 = register("allay", 0.35f, 0.6f);
    public static final class_1299<class_1308> field_47244 = register("breeze", 0.6f, 1.77f);
    public static final class_1299<class_1308> field_20346 = register("bee", 0.7f, 0.6f);
    public static final class_1299<class_1308> field_28315 = register("goat", 0.9f, 1.3f);
    public static final class_1299<class_1308> field_23214 = register("hoglin", 1.3965f, 1.4f);

    final float width, height, eyeHeight;

    /**
     * The type holds only width, height and eye height here; the game's type also carries an
     * entity factory, spawn group and tracking range.
     */
    public class_1299(float width, float height, float eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** A type whose eyes are at 85% of its height. */
    private static <T extends class_1297> class_1299<T> register(String id, float width, float height) {
        return register(id, width, height, height * 0.85f);
    }

    private static <T extends class_1297> class_1299<T> register(String id, float width, float height, float eyeHeight) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), new class_1299<>(width, height, eyeHeight));
    }

    /** The type's name: the translation of entity.namespace.path. */
    public class_2561 method_5897() {
        return class_2561.method_43471(class_7923.field_41177.method_10221(this).method_42093("entity"));
    }
}

// Stand-in for Minecraft's Blocks (intermediary class_2246): the vanilla blocks the code names, registered in class_7923.field_41175.
package net.minecraft;

import java.util.Set;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = register("air", new class_2248(false, false, 0, class_3610.EMPTY, class_2464.field_11455, Set.of()));
    public static final class_2248 field_10219 = register("grass_block", solid());
    public static final class_2248 field_10479 = register("short_grass", plant());
    public static final class_2248 field_10214 = register("tall_grass", plant());
    public static final class_2248 field_10112 = register("fern", plant());
    public static final class_2248 field_10313 = register("large_fern", plant());
    public static final class_2248 field_10128 = register("sugar_cane", plant());
    /**
     * Built as a plant with no collision, while Minecraft's potted fern is a flower pot with a
     * collision shape.
     */
    public static final class_2248 field_10424 = register("potted_fern", plant());
    public static final class_2248 field_42750 = register("pink_petals", plant());
    public static final class_2248 field_10503 = register("oak_leaves", leaves());
    public static final class_2248 field_10335 = register("jungle_leaves", leaves());
    public static final class_2248 field_10098 = register("acacia_leaves", leaves());
    public static final class_2248 field_10035 = register("dark_oak_leaves", leaves());
    public static final class_2248 field_37551 = register("mangrove_leaves", leaves());
    public static final class_2248 field_10597 = register("vine", plant());
    /**
     * No collision here, though in Minecraft a lily pad has a thin collision shape that entities
     * can stand on.
     */
    public static final class_2248 field_10588 = register("lily_pad", plant());
    public static final class_2248 field_10382 = register("water", new class_2248(false, false, 0, class_3610.WATER, class_2464.field_11455, Set.of()));
    public static final class_2248 field_10422 = register("bubble_column", new class_2248(false, false, 0, class_3610.WATER, class_2464.field_11455, Set.of()));
    public static final class_2248 field_27097 = register("water_cauldron", new class_2248(true, false, 0, class_3610.EMPTY, class_2464.field_11458, Set.of()));
    // Blocks world files build with (the sample world's).
    public static final class_2248 field_10340 = register("stone", solid());
    public static final class_2248 field_10566 = register("dirt", solid());
    public static final class_2248 field_10102 = register("sand", solid());
    public static final class_2248 field_9987 = register("bedrock", solid());
    public static final class_2248 field_10431 = register("oak_log", solid());
    public static final class_2248 field_10418 = register("coal_ore", solid());

    private static class_2248 solid() {
        return new class_2248(true, true, 0, class_3610.EMPTY, class_2464.field_11458, Set.of());
    }

    private static class_2248 plant() {
        return new class_2248(false, false, 0, class_3610.EMPTY, class_2464.field_11458, Set.of());
    }

    private static class_2248 leaves() {
        return new class_2248(true, false, 0, class_3610.EMPTY, class_2464.field_11458, Set.of(class_3481.field_15503));
    }

    public static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }
}

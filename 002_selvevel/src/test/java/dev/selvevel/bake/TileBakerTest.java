package dev.selvevel.bake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selvevel.Projection;
import dev.selvevel.data.ChunkSnapshot;
import dev.selvevel.mixin.BiomeManagerAccessor;
import dev.selvevel.render.MapLevel;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1092;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2370;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_3264;
import net.minecraft.class_3610;
import net.minecraft.class_4543;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_6861;
import net.minecraft.class_773;
import net.minecraft.class_7764;
import net.minecraft.class_777;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileBakerTest {
    private static final class_2248 STONE = solid("test_stone"), SAND = solid("test_sand"), PLANKS = solid("test_planks");

    @Test
    void bakesEachColumnOfASnapshotInItsBlocksColour(@TempDir Path gameDir) {
        class_310 mc = new class_310(gameDir.toFile(), new class_320("Tester", UUID.randomUUID()), new class_1041(0, 854, 480, 1),
                new class_6861(class_3264.field_14188, List.of()));
        class_1087 missing = cube(0xFF00FF);
        mc.setBakedModelManager(new class_1092(new class_773(Map.of(STONE.method_9564(), cube(0x7F7F7F),
                SAND.method_9564(), cube(0xDBCFA3), PLANKS.method_9564(), cube(0xA2824E)), missing), missing));

        class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236);
        biomes.add(class_1972.field_9451.method_29177(), new class_1959(0x91BD59, 0x77AB2F, 0x3F76E4));
        class_638 level = new class_638(null, class_1937.field_25179, new class_2874(true, false, -64, 384, 384),
                new class_5455(Map.of(class_7924.field_41236, biomes)), 0) {
            private final class_4543 biomeAccess = new MixedBiomeAccess(this);

            @Override
            public class_4543 method_22385() {
                return biomeAccess;
            }
        };
        class_2818 chunk = new class_2818(level, new class_1923(0, 0));
        level.method_2935().load(chunk);
        fill(chunk, 0, 60, 0, 15, 60, 15, STONE);
        fill(chunk, 2, 60, 6, 5, 60, 9, SAND);
        fill(chunk, 10, 61, 6, 12, 63, 9, PLANKS);
        level.method_22336().method_15516();

        // As MapSession feeds the map and MapLevel.bake calls the baker (no store, no overlays).
        MapLevel map = new MapLevel(level.method_31607(), level.method_31600(), Integer.MIN_VALUE, null);
        map.put(ChunkSnapshot.take(chunk, level), null, 0, 0);
        // Heights 61..64 and z 0..16 give v from -49 to -29: surface tile (0, -1).
        TileImage tile = TileBaker.bake(new TileKey(Integer.MIN_VALUE, 0, -1), map, BlockLooks.build(), null, map.fogOfWar(), null, null);

        int stone = topPixel(tile, 3, 60, 2), sand = topPixel(tile, 3, 60, 7), planks = topPixel(tile, 11, 63, 7);
        for (int abgr : new int[] {stone, sand, planks}) {
            assertEquals(0xFF, abgr >>> 24);
            assertFalse((abgr >> 8 & 0xFF) * 2 < (abgr & 0xFF) && (abgr >> 8 & 0xFF) * 2 < (abgr >> 16 & 0xFF),
                    "missing-texture magenta " + Integer.toHexString(abgr));
        }
        // Red minus blue: grey stone, then sand, then the browner planks.
        assertTrue(warmth(stone) < warmth(sand) && warmth(sand) < warmth(planks),
                Integer.toHexString(stone) + " " + Integer.toHexString(sand) + " " + Integer.toHexString(planks));
    }

    /** The baked pixel at the middle of a block's top face. */
    private static int topPixel(TileImage tile, int x, int y, int z) {
        int px = (int) Math.floor((x + 0.5 - tile.key().minU()) * 4);
        int py = (int) Math.floor((Projection.v(y + 1, z + 0.5) - tile.key().minV()) * 4);
        return tile.mips()[0][py * 512 + px];
    }

    private static int warmth(int abgr) {
        return (abgr & 0xFF) - (abgr >> 16 & 0xFF);
    }

    private static class_2248 solid(String id) {
        return class_2246.register(id, new class_2248(true, true, 0, class_3610.EMPTY, class_2464.field_11458, Set.of()));
    }

    private static void fill(class_2818 chunk, int x1, int y1, int z1, int x2, int y2, int z2, class_2248 block) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++)
            chunk.method_12010(new class_2338(x, y, z), block.method_9564(), false);
    }

    /** A full cube whose every face shows one flat-coloured 16x16 sprite. */
    private static class_1087 cube(int rgb) {
        class_1011 image = new class_1011(16, 16, false);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++)
            image.method_4305(x, y, 0xFF000000 | (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF);
        class_1058 sprite = new class_1058(new class_7764(class_2960.method_60656("block/test_" + Integer.toHexString(rgb)), image));
        return new class_1087() {
            @Override
            public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
                return face == null ? List.of() : List.of(new class_777(new int[0], -1, face, sprite, true));
            }

            @Override
            public class_1058 method_4711() {
                return sprite;
            }
        };
    }

    /** The biome access as the BiomeManagerAccessor mixin leaves it in the game. */
    private static final class MixedBiomeAccess extends class_4543 implements BiomeManagerAccessor {
        MixedBiomeAccess(class_4543.class_4544 storage) {
            super(storage, 0);
        }

        @Override
        public long selvevel$biomeZoomSeed() {
            return 0;
        }
    }
}

// Stand-in for the game's block models and textures (Minecraft's model loading into BakedModelManager): every block
// state gets a model with one quad per face (fluids none, as in the game), each with a one-colour 16x16 sprite from
// the table below. As in the game's textures, the biome-tinted parts (grass top, plants, leaves, water) are grey with
// tint index 0.
package host.game;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1092;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_773;
import net.minecraft.class_777;
import net.minecraft.class_7764;
import net.minecraft.class_7923;

final class Models {
    /** ARGB top colour by block path; other blocks are mid grey. */
    private static final Map<String, Integer> TOP = Map.ofEntries(Map.entry("air", 0x00000000),
            Map.entry("grass_block", 0xFF9A9A9A), Map.entry("stone", 0xFF7D7D7D), Map.entry("dirt", 0xFF866043),
            Map.entry("sand", 0xFFDBD3A0), Map.entry("bedrock", 0xFF555555), Map.entry("oak_log", 0xFFA0824E),
            Map.entry("coal_ore", 0xFF6E6E6E), Map.entry("water", 0xB0B0B0B0), Map.entry("bubble_column", 0xB0B0B0B0),
            Map.entry("pink_petals", 0xFFF3A6C8), Map.entry("water_cauldron", 0xFF3F3F3F), Map.entry("potted_fern", 0xFF8A4E2E));
    /** ARGB side colour where it differs from the top. */
    private static final Map<String, Integer> SIDE = Map.of("grass_block", 0xFF7C6B45, "oak_log", 0xFF6B5534);
    /** Blocks whose top takes the biome tint (everything drawn grey in the game's textures). */
    private static final Set<String> TINTED = Set.of("grass_block", "short_grass", "tall_grass", "fern", "large_fern",
            "sugar_cane", "potted_fern", "oak_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves",
            "vine", "lily_pad", "water", "bubble_column");

    private Models() {
    }

    /** The models of every registered block state, and a magenta missing model. */
    static class_1092 bake() {
        Map<class_2680, class_1087> models = new HashMap<>();
        for (class_2680 state : class_2248.field_10651) {
            String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
            int top = TOP.getOrDefault(path, 0xFF808080);
            // Fluid blocks (render type INVISIBLE, e.g. water) have a model without quads, only the particle sprite.
            models.put(state, model(path, top, SIDE.getOrDefault(path, top), TINTED.contains(path),
                    state.method_26217() == class_2464.field_11455));
        }
        class_1087 missing = model("missingno", 0xFFF800F8, 0xFFF800F8, false, false);
        return new class_1092(new class_773(models, missing), missing);
    }

    private static class_1087 model(String path, int top, int side, boolean tinted, boolean fluid) {
        class_1058 topSprite = sprite(path, top), sideSprite = side == top ? topSprite : sprite(path + "_side", side);
        return new class_1087() {
            @Override
            public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
                if (face == null || fluid) return List.of();
                boolean up = face == class_2350.field_11036;
                // Only the grass block's side stays untinted; tinted plants, leaves and water are tinted all round.
                return List.of(new class_777(new int[32], tinted && (up || sideSprite == topSprite) ? 0 : -1, face,
                        up || face == class_2350.field_11033 ? topSprite : sideSprite, true));
            }

            @Override
            public class_1058 method_4711() {
                return sideSprite;
            }
        };
    }

    private static class_1058 sprite(String name, int argb) {
        class_1011 image = new class_1011(16, 16, false);
        int abgr = argb & 0xFF00FF00 | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.method_4305(x, y, abgr);
        return new class_1058(new class_7764(class_2960.method_60656("block/" + name), image));
    }
}

// Stand-in for the game's saved world: the world file both sides build their chunks from. Plain text, one
// "fill x1 y1 z1 x2 y2 z2 <block id>" per line (run in order, later fills win) and one "spawn x y z"; blank lines and
// lines starting with # are skipped.
package host.game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2370;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

final class WorldFile {
    static {
        // The vanilla blocks register when Blocks loads.
        class_2246.field_10124.method_9564();
    }

    record Fill(int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
    }

    /** The overworld's type: sky light, no ceiling, blocks from y -64 to 319. */
    static final class_2874 OVERWORLD = new class_2874(true, false, -64, 384, 384);

    final String name;
    final List<Fill> fills = new ArrayList<>();
    final class_2338 spawn;
    /** Hash of the text: the world's seed. */
    final long seed;
    /** The block columns the fills cover (the spawn when there is none). */
    final int minX, maxX, minZ, maxZ;

    WorldFile(Path file) throws IOException {
        String fileName = file.getFileName().toString();
        name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        String text = Files.readString(file);
        seed = text.hashCode();
        class_2338 at = null;
        int number = 0;
        for (String line : text.split("\n")) {
            number++;
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            try {
                if (words[0].equals("spawn") && words.length == 4) {
                    at = new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                } else if (words[0].equals("fill") && words.length == 8) {
                    int[] c = new int[6];
                    for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(words[i + 1]);
                    fills.add(new Fill(Math.min(c[0], c[3]), Math.min(c[1], c[4]), Math.min(c[2], c[5]),
                            Math.max(c[0], c[3]), Math.max(c[1], c[4]), Math.max(c[2], c[5]), block(words[7])));
                } else {
                    throw new IllegalArgumentException("expected fill x1 y1 z1 x2 y2 z2 <block id> or spawn x y z");
                }
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(file + ":" + number + ": " + e.getMessage(), e);
            }
        }
        if (at == null) throw new IllegalArgumentException(file + ": no spawn line");
        spawn = at;
        minX = fills.stream().mapToInt(Fill::x1).min().orElse(at.method_10263());
        maxX = fills.stream().mapToInt(Fill::x2).max().orElse(at.method_10263());
        minZ = fills.stream().mapToInt(Fill::z1).min().orElse(at.method_10260());
        maxZ = fills.stream().mapToInt(Fill::z2).max().orElse(at.method_10260());
    }

    /** A world's registries: the biomes, here plains only. */
    static class_5455 registries() {
        class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236);
        biomes.add(class_1972.field_9451.method_29177(), new class_1959(0x91BD59, 0x77AB2F, 0x3F76E4));
        return new class_5455(Map.of(class_7924.field_41236, biomes));
    }

    /** The default state of a registered block. */
    static class_2680 block(String id) {
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(id));
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        return block.method_9564();
    }

    /** A new chunk of the world with the file's blocks in it, written to its sections as loaded chunk data is. */
    class_2818 chunk(class_1937 world, int chunkX, int chunkZ) {
        class_2818 chunk = new class_2818(world, new class_1923(chunkX, chunkZ));
        int x0 = chunkX << 4, z0 = chunkZ << 4;
        for (Fill fill : fills) {
            int fromX = Math.max(fill.x1, x0), toX = Math.min(fill.x2, x0 + 15);
            int fromZ = Math.max(fill.z1, z0), toZ = Math.min(fill.z2, z0 + 15);
            int fromY = Math.max(fill.y1, world.method_31607()), toY = Math.min(fill.y2, world.method_31600() - 1);
            for (int y = fromY; y <= toY; y++) {
                class_2826 section = chunk.method_12006()[chunk.method_31602(y)];
                for (int x = fromX; x <= toX; x++)
                    for (int z = fromZ; z <= toZ; z++) section.method_12256(x & 15, y & 15, z & 15, fill.state);
            }
        }
        return chunk;
    }
}

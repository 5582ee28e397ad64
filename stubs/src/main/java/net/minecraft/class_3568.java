// Stand-in for Minecraft's LightingProvider (intermediary class_3568): computes and holds a world's block and sky light.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3568 {
    private final class_2802 chunks;
    /** Chunks whose light must be recomputed. */
    private final Set<class_1923> pending = new LinkedHashSet<>();
    private final boolean hasSkyLight;
    private final class_3558 blockLight = new class_3558(0);
    private final class_3558 skyLight;

    public class_3568(class_2802 chunks, boolean hasSkyLight) {
        this.chunks = chunks;
        this.hasSkyLight = hasSkyLight;
        this.skyLight = new class_3558(hasSkyLight ? 15 : 0);
    }

    public class_3558 method_15562(class_1944 type) {
        return type == class_1944.field_9284 ? skyLight : blockLight;
    }

    /** Queues the chunk holding {@code pos} and the chunks around it for a light update (see method_15516). */
    public void method_15513(class_2338 pos) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) pending.add(new class_1923((pos.method_10263() >> 4) + dx, (pos.method_10260() >> 4) + dz));
    }

    /** Recomputes the light of the queued chunks; the game calls this every tick. Returns how many were queued. */
    public int method_15516() {
        class_1923[] queued = pending.toArray(new class_1923[0]);
        pending.clear();
        for (class_1923 pos : queued) light(pos.field_9181, pos.field_9180);
        return queued.length;
    }

    /**
     * Computes the light of a loaded chunk. Sky light is 15 down to the first opaque block of each column and 0
     * below it. Block light spreads from the luminous blocks of this chunk and its neighbours, one level less per
     * block, through blocks that are not opaque. Each section whose light changed is reported to the chunk manager.
     */
    public void light(int chunkX, int chunkZ) {
        if (!(chunks.method_2857(chunkX, chunkZ, class_2806.field_12803, false) instanceof class_2818 chunk)) return;
        class_2826[] sections = chunk.method_12006();
        int height = sections.length << 4, minSection = chunk.method_32891();
        class_2804[] block = new class_2804[sections.length], sky = new class_2804[sections.length];
        for (int i = 0; i < sections.length; i++) {
            block[i] = new class_2804();
            sky[i] = new class_2804();
        }
        if (hasSkyLight) {
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                for (int y = height - 1; y >= 0; y--) {
                    if (sections[y >> 4].method_12254(x, y & 15, z).isOpaque()) break;
                    sky[y >> 4].method_12140(x, y & 15, z, 15);
                }
            }
        }
        // Block light: a flood over the 48x48 columns of this chunk and its neighbours.
        class_2818[] around = new class_2818[9];
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            if (chunks.method_2857(chunkX + dx, chunkZ + dz, class_2806.field_12803, false) instanceof class_2818 c) around[(dx + 1) * 3 + dz + 1] = c;
        byte[] levels = new byte[48 * 48 * height];
        int[] queue = new int[1024];
        int tail = 0;
        for (int c = 0; c < 9; c++) {
            if (around[c] == null) continue;
            class_2826[] cs = around[c].method_12006();
            for (int i = 0; i < cs.length && i < sections.length; i++) {
                if (!cs[i].method_12265().method_19526(s -> s.method_26213() > 0)) continue;
                for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                    int luminance = cs[i].method_12254(x, y, z).method_26213();
                    if (luminance == 0) continue;
                    int cell = (((i << 4 | y) * 48) + (c % 3) * 16 + z) * 48 + (c / 3) * 16 + x;
                    levels[cell] = (byte) luminance;
                    if (tail == queue.length) queue = java.util.Arrays.copyOf(queue, tail * 2);
                    queue[tail++] = cell;
                }
            }
        }
        for (int head = 0; head < tail; head++) {
            int cell = queue[head];
            int level = levels[cell] - 1;
            if (level <= 0) continue;
            int x = cell % 48, z = cell / 48 % 48, y = cell / (48 * 48);
            for (class_2350 d : class_2350.values()) {
                int nx = x + d.method_10148(), ny = y + d.method_10164(), nz = z + d.method_10165();
                if (nx < 0 || nx >= 48 || nz < 0 || nz >= 48 || ny < 0 || ny >= height) continue;
                int next = (ny * 48 + nz) * 48 + nx;
                if (levels[next] >= level) continue;
                class_2818 c = around[nx / 16 * 3 + nz / 16];
                if (c == null || c.method_12006()[ny >> 4].method_12254(nx & 15, ny & 15, nz & 15).isOpaque()) continue;
                levels[next] = (byte) level;
                if (tail == queue.length) queue = java.util.Arrays.copyOf(queue, tail * 2);
                queue[tail++] = next;
            }
        }
        for (int y = 0; y < height; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++)
            block[y >> 4].method_12140(x, y & 15, z, levels[(y * 48 + 16 + z) * 48 + 16 + x]);
        for (int i = 0; i < sections.length; i++) {
            class_4076 pos = class_4076.method_18676(chunkX, minSection + i, chunkZ);
            long key = class_4076.method_18685(chunkX, minSection + i, chunkZ);
            if (!block[i].equals(blockLight.sections.put(key, block[i]))) chunks.method_12247(class_1944.field_9282, pos);
            if (hasSkyLight && !sky[i].equals(skyLight.sections.put(key, sky[i]))) chunks.method_12247(class_1944.field_9284, pos);
        }
    }
}

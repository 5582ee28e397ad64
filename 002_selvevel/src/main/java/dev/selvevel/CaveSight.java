package dev.selvevel;

import dev.selvevel.bake.BlockLooks;
import dev.selvevel.data.SeenBlocks;

import java.util.Arrays;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Flood-fill cave reveal around the player.
 *
 * <p>Expands from the player's eye block through open blocks within {@link #RADIUS}, keeping
 * only blocks in direct line of sight. Open blocks that are reached and the solid blocks
 * bordering them are marked as seen.
 *
 * <p>The whole walk is a 49³ neighbourhood, so one byte array holds the solidity cache and
 * the visited marks for every cell.
 *
 * <p>Capped at {@link #MAX_BLOCKS} visited cells.
 */
final class CaveSight {
    static final int RADIUS = 24;
    static final int MAX_BLOCKS = 60_000;

    /**
     * 49 cells per side for RADIUS 24: the eye cell plus 24 on each side.
     */
    private static final int SIZE = 2 * RADIUS + 1;
    private static final class_2350[] DIRECTIONS = class_2350.values();

    private static final byte UNKNOWN = 0;
    private static final byte OPEN = 1;
    private static final byte SOLID = 2;
    /**
     * Mask for the two kind bits. VISITED has its own bit, so one byte holds both.
     */
    private static final byte KIND = OPEN | SOLID;
    private static final byte VISITED = 4;

    private final class_638 level;
    /** KIND once classified, plus VISITED from the moment a cell is first reached. */
    private final byte[] cells = new byte[SIZE * SIZE * SIZE];
    /**
     * The cap is checked only before a cell is taken, and every queued cell was counted in visited
     * first. So at most DIRECTIONS.length entries can land past MAX_BLOCKS.
     */
    private final int[] queue = new int[MAX_BLOCKS + DIRECTIONS.length];
    private final class_2338.class_2339 pos = new class_2338.class_2339();

    private BlockLooks looks;
    private int eyeX, eyeY, eyeZ;
    private int visited;

    CaveSight(class_638 level) {
        this.level = level;
    }

    int visited() {
        return visited;
    }

    /** Spreads from the player's eye; records what was seen and returns its bounds. */
    int[] spread(BlockLooks looks, class_243 eyes, SeenBlocks seen) {
        this.looks = looks;
        this.eyeX = class_3532.method_15357(eyes.field_1352);
        this.eyeY = class_3532.method_15357(eyes.field_1351);
        this.eyeZ = class_3532.method_15357(eyes.field_1350);
        // Cells are indexed relative to the eye, so kinds and marks from an earlier call are
        // invalid once it moves.
        Arrays.fill(cells, UNKNOWN);

        // Holds min x, y, z, then max x, y, z. It stays at MAX_VALUE/MIN_VALUE when no block was
        // newly marked, so min > max means nothing new.
        int[] bounds = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        int worldBottom = level.method_31607();
        int worldTop = level.method_31600() - 1;

        int head = 0, tail = 0;
        // The eye cell is queued without a solidity or sight test and is always revealed.
        int start = index(0, 0, 0);
        queue[tail++] = start;
        cells[start] |= VISITED;
        visited = 1;

        while (head < tail && visited < MAX_BLOCKS) {
            int cell = queue[head++];
            // Inverse of index(): x varies fastest, then z, then y.
            int x = eyeX + cell % SIZE - RADIUS;
            int z = eyeZ + cell / SIZE % SIZE - RADIUS;
            int y = eyeY + cell / (SIZE * SIZE) - RADIUS;
            reveal(seen, x, y, z, bounds);

            for (class_2350 direction : DIRECTIONS) {
                int nx = x + direction.method_10148();
                int ny = y + direction.method_10164();
                int nz = z + direction.method_10165();

                int dx = nx - eyeX, dy = ny - eyeY, dz = nz - eyeZ;
                // The sphere test keeps every offset within ±RADIUS, which keeps index() inside
                // the cube. For example, offset (24, 0, 0) maps to column 48, the last one.
                if (dx * dx + dy * dy + dz * dz > RADIUS * RADIUS) continue;
                if (ny < worldBottom || ny > worldTop) continue;

                int neighbour = index(dx, dy, dz);
                if ((cells[neighbour] & VISITED) != 0) continue;
                // Marked before the sight test, so a hidden cell is counted once and never retried
                // from another neighbour. Hidden cells count toward MAX_BLOCKS too.
                cells[neighbour] |= VISITED;
                visited++;

                if (!inSight(eyes, nx, ny, nz)) continue;
                // Solid cells are revealed but never queued, so the fill travels only through open
                // blocks.
                if (solid(neighbour, nx, ny, nz)) reveal(seen, nx, ny, nz, bounds);
                else queue[tail++] = neighbour;
            }
        }
        return bounds;
    }

    /** Cell index in the cube around the eye: x varies fastest, then z, then y. */
    private static int index(int dx, int dy, int dz) {
        return ((dy + RADIUS) * SIZE + (dz + RADIUS)) * SIZE + (dx + RADIUS);
    }

    // -- occlusion -------------------------------------------------------------------

    /**
     * Is this block directly visible from the eye?
     *
     * <p>Marches the straight line from the eye to the block's centre, stopping at the first
     * solid block in the way.
     */
    private boolean inSight(class_243 eyes, int tx, int ty, int tz) {
        double dx = (tx + 0.5) - eyes.field_1352;
        double dy = (ty + 0.5) - eyes.field_1351;
        double dz = (tz + 0.5) - eyes.field_1350;

        // Grid march along the eye-to-centre line, parameterised so the target centre is at t = 1.
        // delta* is the t needed to cross one block on that axis, and max* is the t of the next
        // boundary. A zero component never steps on its axis.
        int x = eyeX, y = eyeY, z = eyeZ;
        int stepX = dx > 0 ? 1 : -1, stepY = dy > 0 ? 1 : -1, stepZ = dz > 0 ? 1 : -1;
        double deltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double deltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double deltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double maxX = dx == 0 ? Double.MAX_VALUE : ((dx > 0 ? x + 1 - eyes.field_1352 : eyes.field_1352 - x) * deltaX);
        double maxY = dy == 0 ? Double.MAX_VALUE : ((dy > 0 ? y + 1 - eyes.field_1351 : eyes.field_1351 - y) * deltaY);
        double maxZ = dz == 0 ? Double.MAX_VALUE : ((dz > 0 ? z + 1 - eyes.field_1350 : eyes.field_1350 - z) * deltaZ);

        int cell = index(0, 0, 0);
        int target = index(tx - eyeX, ty - eyeY, tz - eyeZ);
        int strideY = stepY * SIZE * SIZE, strideZ = stepZ * SIZE;
        int x0 = eyeX - RADIUS, y0 = eyeY - RADIUS, z0 = eyeZ - RADIUS;
        // A target inside the sphere needs at most |dx|+|dy|+|dz| steps, under 24·√3 + 3 ≈ 45, so
        // 96 leaves room. Running out counts as not visible.
        int maxSteps = 4 * RADIUS;

        for (int i = 0; i < maxSteps; i++) {
            if (maxX < maxY && maxX < maxZ) {
                x += stepX;
                cell += stepX;
                maxX += deltaX;
            } else if (maxY < maxZ) {
                y += stepY;
                cell += strideY;
                maxY += deltaY;
            } else {
                z += stepZ;
                cell += strideZ;
                maxZ += deltaZ;
            }

            // Unsigned compares also reject coordinates below the cube's corner;
            // outside the cube the world is read directly, without the cache.
            if (Integer.compareUnsigned(x - x0, SIZE) >= 0 || Integer.compareUnsigned(y - y0, SIZE) >= 0
                    || Integer.compareUnsigned(z - z0, SIZE) >= 0) {
                if (read(x, y, z) == SOLID) return false;
                continue;
            }
            // The target is accepted before its own solidity is tested, so a solid block facing
            // the eye counts as visible.
            if (cell == target) return true;
            if (solid(cell, x, y, z)) return false;
        }
        return false;
    }

    /** Cached per cell. */
    private boolean solid(int cell, int x, int y, int z) {
        int kind = cells[cell] & KIND;
        if (kind == UNKNOWN) {
            kind = read(x, y, z);
            // The OR keeps any VISITED bit already set in the cell.
            cells[cell] |= kind;
        }
        return kind == SOLID;
    }

    private byte read(int x, int y, int z) {
        int id = class_2248.field_10651.method_10206(level.method_8320(pos.method_10103(x, y, z)));
        // A negative id counts as open.
        return id >= 0 && looks.kind[id] == BlockLooks.SOLID ? SOLID : OPEN;
    }

    private static void reveal(SeenBlocks seen, int x, int y, int z, int[] bounds) {
        // Bounds grow only for blocks that markSeen reports true for.
        if (!seen.markSeen(x, y, z)) return;
        bounds[0] = Math.min(bounds[0], x);
        bounds[1] = Math.min(bounds[1], y);
        bounds[2] = Math.min(bounds[2], z);
        bounds[3] = Math.max(bounds[3], x);
        bounds[4] = Math.max(bounds[4], y);
        bounds[5] = Math.max(bounds[5], z);
    }
}

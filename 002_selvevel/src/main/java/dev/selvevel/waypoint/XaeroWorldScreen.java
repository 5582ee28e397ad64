/*
 * Lists the offered Xaero worlds as one button per visible row, starting at the scroll offset, and
 * labels each with the number of waypoints the store still lacks, found through
 * XaeroImport.missing. Pressing a row hands that world to the parent's importFrom and then
 * rebuilds the widgets, so every count is recomputed against the updated store; scrolling rebuilds
 * the same way. Rendering draws up to four waypoint names under each row and the parent's last
 * import result above the done button, and closing returns to the parent screen.
 */
package dev.selvevel.waypoint;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;

import org.jspecify.annotations.Nullable;

/**
 * Which of the offered Xaero worlds to import from. Each row shows how many waypoints are still missing
 * here, or that the world is fully imported; pressing imports that world's missing ones and refreshes
 * the rows, with the result of the last import shown below them.
 */
final class XaeroWorldScreen extends class_437 {
    /**
     * Row pitch: the 20-pixel button plus the name preview drawn 23 pixels below the button's top.
     */
    private static final int ROW = 36;
    private static final int WIDTH = 300;

    private final WaypointListScreen parent;
    private final List<XaeroImport.World> worlds;
    private int scroll;
    private int listTop;
    private int visibleRows;

    XaeroWorldScreen(WaypointListScreen parent, List<XaeroImport.World> worlds) {
        super(class_2561.method_43471("selvevel.xaero.pick_title"));
        this.parent = parent;
        this.worlds = worlds;
    }

    @Override
    protected void method_25426() {
        listTop = 50;
        // Rows that fit between the list top and the 60 pixels kept free at the bottom, never
        // fewer than one; a 240-pixel-high screen gives (240 - 50 - 60) / 36 = 3 rows.
        visibleRows = Math.max(1, (this.field_22790 - listTop - 60) / ROW);
        // Re-clamped on every rebuild because a resize can change visibleRows; with fewer worlds
        // than rows the upper bound goes negative and the outer max pins scroll to 0.
        scroll = Math.max(0, Math.min(scroll, worlds.size() - visibleRows));

        WaypointStore store = WaypointStore.get();
        for (int i = 0; i < visibleRows && scroll + i < worlds.size(); i++) {
            XaeroImport.World world = worlds.get(scroll + i);
            // Without a store nothing counts as missing, so the row shows the fully imported
            // label.
            int fresh = store == null ? 0 : XaeroImport.missing(world, store).size();
            class_2561 label = fresh == 0
                    ? class_2561.method_43469("selvevel.xaero.world_done", world.label(),
                    dimensionName(world.dimension()))
                    : class_2561.method_43469("selvevel.xaero.world", world.label(),
                    dimensionName(world.dimension()), fresh);
            if (world.likely()) {
                label = class_2561.method_43469("selvevel.xaero.likely", label);
            }
            class_4185 button = class_4185.method_46430(label, b -> {
                parent.importFrom(world);
                // Rebuilds the rows so each label and each field_22763 flag reflect the import
                // just made.
                method_41843();
            }).method_46434((this.field_22789 - WIDTH) / 2, listTop + i * ROW, WIDTH, 20).method_46431();
            // Set only when the world still has waypoints the store lacks.
            button.field_22763 = fresh > 0;
            method_37063(button);
        }

        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 30, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 16, 0xFFFFFFFF);
        graphics.method_27534(this.field_22793, class_2561.method_43471("selvevel.xaero.pick_detail"),
                this.field_22789 / 2, 30, 0xFFA0A0A0);

        // Same row range and offset as method_25426, so each preview lands directly under its own
        // button.
        for (int i = 0; i < visibleRows && scroll + i < worlds.size(); i++) {
            XaeroImport.World world = worlds.get(scroll + i);
            String names = world.entries().stream().limit(4).map(entry -> entry.waypoint().name)
                    .collect(Collectors.joining(", "));
            if (world.entries().size() > 4) {
                names += ", ...";
            }
            graphics.method_25300(this.field_22793, names, this.field_22789 / 2, listTop + i * ROW + 23, 0xFF909090);
        }
        if (parent.imported() != null) {
            /* The result of the last import. */
            graphics.method_27534(this.field_22793, parent.imported(), this.field_22789 / 2, this.field_22790 - 46, 0xFFA0E0A0);
        }
    }

    /** A world's dimension by name, or its namespaced id for others. */
    private static class_2561 dimensionName(@Nullable String id) {
        if (id == null) {
            return class_2561.method_43471("selvevel.xaero.all_dimensions");
        }
        return switch (id) {
            case "minecraft:overworld" -> class_2561.method_43471("selvevel.xaero.overworld");
            case "minecraft:the_nether" -> class_2561.method_43471("selvevel.xaero.nether");
            case "minecraft:the_end" -> class_2561.method_43471("selvevel.xaero.end");
            default -> class_2561.method_43470(id);
        };
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves one row per wheel event, opposite to the sign of scrollY, and is clamped to the
        // same range as in method_25426; widgets are rebuilt only when the offset actually
        // changes.
        int next = Math.max(0, Math.min(this.scroll - (int) Math.signum(scrollY), worlds.size() - visibleRows));
        if (next != this.scroll) {
            this.scroll = next;
            this.method_41843();
        }
        // Reports the event as handled even when the offset is already at a limit.
        return true;
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

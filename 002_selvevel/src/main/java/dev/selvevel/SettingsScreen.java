/*
 * Builds three centred columns of buttons (minimap, radar plus overlays, waypoints plus look) and
 * binds each button to a field of the shared Settings through a getter and setter pair. Toggles
 * are two-state cycles. A click advances the index modulo its count, saves (which also applies),
 * and relabels the button. Section headers are only recorded while the buttons are built and are
 * drawn later in the render method. Closing returns to the screen that opened this one.
 */
package dev.selvevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * The settings screen: three columns of cycling buttons, toggles being on/off buttons. Every change saves immediately
 * ({@link Settings#save} also applies it).
 */
public final class SettingsScreen extends class_437 {
    /**
     * Upper bound only; the build step shrinks buttons to fit three columns on narrow screens.
     */
    private static final int MAX_BUTTON_WIDTH = 158;
    private final @Nullable class_437 parent;
    /**
     * Width, row pitch and height are recomputed on every build from the current screen size.
     */
    private int buttonWidth = MAX_BUTTON_WIDTH;
    private int row = 22;
    private int buttonHeight = 20;

    /**
     * A section title and the point where render draws it.
     */
    private record Header(class_2561 text, int x, int y) {
    }

    private final List<Header> headers = new ArrayList<>();

    public SettingsScreen(@Nullable final class_437 parent) {
        super(class_2561.method_43471("selvevel.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Each build appends headers again, so clearing first keeps them from doubling when the
        // method runs again.
        this.headers.clear();
        final Settings s = Settings.get();
        final int gap = 6;
        // Three columns share the width less two gaps and 16 px of edge room; at width 400 each
        // button is (400 - 12 - 16) / 3 = 124.
        this.buttonWidth = Math.min(MAX_BUTTON_WIDTH, (this.field_22789 - 2 * gap - 16) / 3);
        // Compact mode starts when less than 242 px remains after 30 px of chrome; at height 260,
        // 230 < 242, giving 19 px rows and 18 px buttons.
        final boolean compact = 242 > this.field_22790 - 30;
        this.row = compact ? 19 : 22;
        this.buttonHeight = compact ? 18 : 20;
        // Starts the block of three buttons and two gaps centred; at width 400 with 124 px buttons
        // the columns sit at 8, 138 and 268, ending at 392.
        final int left = this.field_22789 / 2 - this.buttonWidth * 3 / 2 - gap;
        final int middle = left + this.buttonWidth + gap;
        final int right = middle + this.buttonWidth + gap;

        final int top = compact ? 22 : 30;
        int y = header("selvevel.settings.minimap", left, top);
        y = this.toggle(left, y, "selvevel.settings.minimap_shown", () -> s.minimap, (v) -> s.minimap = v);
        y = this.cycle(left, y, "selvevel.settings.size", () -> s.minimapSize.ordinal(), Settings.Size.values().length,
                i -> s.minimapSize = Settings.Size.values()[i],
                i -> class_2561.method_43471("selvevel.settings.size." + Settings.Size.values()[i].name().toLowerCase(Locale.ROOT)));
        y = this.cycle(left, y, "selvevel.settings.corner", () -> s.minimapCorner.ordinal(), Settings.Corner.values().length,
                i -> s.minimapCorner = Settings.Corner.values()[i],
                i -> class_2561.method_43471("selvevel.settings.corner." + Settings.Corner.values()[i].name().toLowerCase(Locale.ROOT)));
        y = this.cycle(left, y, "selvevel.settings.zoom", () -> s.minimapZoom, Settings.ZOOMS.length,
                i -> s.minimapZoom = i, i -> class_2561.method_43470(Settings.ZOOMS[i] + "×"));
        y = this.toggle(left, y, "selvevel.settings.compass", () -> s.compass, (v) -> s.compass = v);
        y = this.toggle(left, y, "selvevel.settings.coordinates", () -> s.coordinates, (v) -> s.coordinates = v);
        y = this.toggle(left, y, "selvevel.settings.biome", () -> s.biome, (v) -> s.biome = v);
        // Last button of its column, so the next y is not needed.
        this.toggle(left, y, "selvevel.settings.auto_caves", () -> s.autoCaves, (v) -> s.autoCaves = v);

        y = header("selvevel.settings.radar", middle, top);
        y = this.toggle(middle, y, "selvevel.settings.players", () -> s.radarPlayers, (v) -> s.radarPlayers = v);
        y = this.toggle(middle, y, "selvevel.settings.hostile", () -> s.radarHostile, (v) -> s.radarHostile = v);
        y = this.toggle(middle, y, "selvevel.settings.neutral", () -> s.radarNeutral, (v) -> s.radarNeutral = v);
        y = this.toggle(middle, y, "selvevel.settings.passive", () -> s.radarPassive, (v) -> s.radarPassive = v);
        final int[] ranges = Settings.RANGES;
        // A range not in RANGES shows as index 1 via indexOf, so the first click moves to index 2.
        y = this.cycle(middle, y, "selvevel.settings.range", () -> indexOf(ranges, s.radarRange), ranges.length,
                i -> s.radarRange = ranges[i], i -> class_2561.method_43470(ranges[i] + " m"));
        // The extra 4 px separates the second section from the buttons above it.
        y = header("selvevel.settings.overlays", middle, y + 4);
        y = this.toggle(middle, y, "selvevel.settings.chunk_grid", () -> s.chunkGrid, (v) -> s.chunkGrid = v);
        y = this.toggle(middle, y, "selvevel.settings.slime_chunks", () -> s.slimeChunks, (v) -> s.slimeChunks = v);
        this.cycle(middle, y, "selvevel.settings.spawn_spots", () -> s.spawnSpots.ordinal(), Settings.SpawnSpots.values().length,
                i -> s.spawnSpots = Settings.SpawnSpots.values()[i],
                i -> class_2561.method_43471("selvevel.settings.spawn_spots." + Settings.SpawnSpots.values()[i].name().toLowerCase(Locale.ROOT)));

        y = header("selvevel.settings.waypoints", right, top);
        y = this.toggle(right, y, "selvevel.settings.waypoints_map", () -> s.waypointsOnMap, (v) -> s.waypointsOnMap = v);
        y = this.toggle(right, y, "selvevel.settings.waypoints_world", () -> s.waypointsInWorld, (v) -> s.waypointsInWorld = v);
        y = this.toggle(right, y, "selvevel.settings.deaths", () -> s.deathMarkers, (v) -> s.deathMarkers = v);
        y = header("selvevel.settings.look", right, y + 4);
        y = this.toggle(right, y, "selvevel.settings.depth_shading", () -> s.depthShading, (v) -> s.depthShading = v);
        y = this.toggle(right, y, "selvevel.settings.outlines", () -> s.outlines, (v) -> s.outlines = v);
        y = this.toggle(right, y, "selvevel.settings.rounded_fog", () -> s.roundedFog, (v) -> s.roundedFog = v);
        y = this.toggle(right, y, "selvevel.settings.fog_of_war", () -> s.alwaysFogOfWar, (v) -> s.alwaysFogOfWar = v);
        this.cycle(right, y, "selvevel.settings.quality", () -> s.quality.ordinal(), Settings.Quality.values().length,
                i -> s.quality = Settings.Quality.values()[i],
                i -> class_2561.method_43471("selvevel.settings.quality." + Settings.Quality.values()[i].name().toLowerCase(Locale.ROOT)));

        // Done is centred 26 px above the bottom edge at a fixed 200 px and closes the screen like
        // any other close.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), (b) -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 26, 200, 20).method_46431());
    }

    /**
     * The title is drawn 5 px below y, and the next button starts 16 px down.
     */
    private int header(final String key, final int x, final int y) {
        this.headers.add(new Header(class_2561.method_43471(key), x, y + 5));
        return y + 16;
    }

    /**
     * Maps the boolean to index 1 for on and 0 for off with a count of 2, so each click flips it.
     */
    private int toggle(final int x, final int y, final String key, final Supplier<Boolean> get, final Consumer<Boolean> set) {
        return this.cycle(x, y, key, () -> get.get() ? 1 : 0, 2, i -> set.accept(i == 1),
                i -> class_2561.method_43471(i == 1 ? "options.on" : "options.off"));
    }

    /**
     * The setter and label function get the new index, while the getter is read again on every
     * click, so the cycle follows the field's current value and wraps from count - 1 back to 0.
     */
    private int cycle(final int x, final int y, final String key, final Supplier<Integer> get,
                      final int count, final IntConsumer set, final Function<Integer, class_2561> name) {
        final class_2561 label = class_2561.method_43471(key);
        final class_4185 button = class_4185.method_46430(label(label, name.apply(get.get())), (b) -> {
            final int next = (get.get() + 1) % count;
            set.accept(next);
            // Saves through Settings.get(), which is the same shared object the setters wrote to,
            // unless a reload has replaced it since the screen was built.
            Settings.get().save();
            b.method_25355(label(label, name.apply(next)));
        }).method_46434(x, y, this.buttonWidth, this.buttonHeight).method_46431();
        this.method_37063(button);
        return y + this.row;
    }

    /**
     * Builds "name: value" as a literal-rooted text with both parts appended.
     */
    private static class_2561 label(final class_2561 name, final class_2561 value) {
        return class_2561.method_43473().method_10852(name).method_27693(": ").method_10852(value);
    }

    private static int indexOf(final int[] values, final int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // Fallback index for values not in the array.
        return 1;
    }

    @Override
    public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // The screen title, centred at the top.
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFFFF);
        for (final Header h : this.headers) {
            graphics.method_51439(this.field_22793, h.text(), h.x(), h.y(), 0xFFFFD870, true);
        }
    }

    @Override
    public void method_25419() {
        // Hands control back to the screen passed to the constructor, which may be null.
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

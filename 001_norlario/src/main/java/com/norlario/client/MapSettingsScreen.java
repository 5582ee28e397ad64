/*
 * Settings overlay drawn on top of the map screen it was opened from. It has one slider for the
 * icon scale, and a second slider for waystone icons only when the mod with id waystones is
 * loaded; the layout shifts up to fit that second row. Moving a slider writes straight into
 * MapPreferences. Closing goes back to the parent, and removing the screen saves the preferences.
 */
package com.norlario.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;

public final class MapSettingsScreen extends PhoneScreen {
    private final RotomMapScreen parent;

    private final boolean waystones = FabricLoader.getInstance().isModLoaded("waystones");
    private final MapAperture aperture = new MapAperture();

    public MapSettingsScreen(RotomMapScreen parent) {
        super("norlario.map_settings");
        this.parent = parent;
    }

    @Override protected void method_25426() {
        super.method_25426();
        // The parent is re-initialised at this screen's size so it still renders correctly behind
        // the overlay after a resize.
        parent.method_25423(field_22787, field_22789, field_22790);
        slider(waystones ? 283 : 316, false);
        if (waystones) {
            slider(352, true);
        }
    }

    private void slider(int y, boolean waystone) {
        // The slider's 0–1 value maps linearly to 0.5–2 via (scale − 0.5) / 1.5, so a scale of 1
        // starts the knob at one third.
        method_37063(new class_357(sx(262), sy(y), ss(200), ss(20),
                class_2561.method_43473(), ((waystone ? MapPreferences.waystoneIconScale()
                : MapPreferences.iconScale()) - .5) / 1.5) {
            @Override protected void method_25346() {
                method_25355(class_2561.method_43470(String.format(Locale.ROOT, "%.2f\u00d7", .5 + field_22753 * 1.5))
                        .method_10862(class_2583.field_24360.method_27704(FONT)));
            }
            @Override protected void method_25344() {
                if (waystone) {
                    MapPreferences.setWaystoneIconScale(.5 + field_22753 * 1.5);
                } else {
                    MapPreferences.setIconScale(.5 + field_22753 * 1.5);
                }
            }
            @Override public void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
                graphics.method_25294(method_46426(), method_46427() + method_25364() / 2 - 1,
                        method_46426() + method_25368(), method_46427() + method_25364() / 2 + 2, 0xFF294C69);
                // The knob is 8 units wide and travels over the width minus its own width; the lit
                // part of the track ends at the knob centre.
                int knob = method_46426() + (int) (field_22753 * (method_25368() - ss(8)));
                graphics.method_25294(method_46426(), method_46427() + method_25364() / 2 - 1,
                        knob + ss(4), method_46427() + method_25364() / 2 + 2, 0xFF7EEFFF);
                graphics.method_25294(knob, method_46427() + ss(3), knob + ss(8), method_46427() + method_25364() - ss(3), 0xFFE2FCFF);
            }
        });
    }

    private void row(class_332 graphics, boolean waystone, int y) {
        text(graphics, class_2561.method_43471(waystone ? "norlario.waystone_icon_scale"
                        : "norlario.icon_scale"), 362, y, .72f, 0xFFAEDEEF, true);
        text(graphics, class_2561.method_43470(String.format(Locale.ROOT, "%.2f\u00d7",
                waystone ? MapPreferences.waystoneIconScale() : MapPreferences.iconScale())), 362, y + 15,
                .80f, 0xFFFFDD84, true);
        text(graphics, class_2561.method_43470("0.5\u00d7"), 263, y + 53, .60f, 0xFFB5D4E3, false);
        text(graphics, class_2561.method_43470("2\u00d7"), 451, y + 53, .60f, 0xFFB5D4E3, false);
    }

    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Mouse coordinates far off screen keep the parent from showing hover states under the
        // overlay.
        parent.method_25394(graphics, -1000, -1000, delta);
        graphics.method_51452();
        // Clearing the depth buffer (256 is its bit) keeps the overlay from being depth-tested
        // against what the parent drew.
        RenderSystem.clear(256, class_310.field_1703);
        aperture.shade(graphics, this, 0xA0040B16);
        // Panel height and position depend on whether the waystone row is shown.
        rect(graphics, 239, waystones ? 213 : 246, 246, waystones ? 188 : 119, 0xFF62BED4);
        rect(graphics, 241, waystones ? 215 : 248, 242, waystones ? 184 : 115, 0xFF102B46);
        image(graphics, "gear", 253, waystones ? 226 : 259, 13, 13);
        text(graphics, class_2561.method_43471("norlario.map_settings"), 274, waystones ? 226 : 259, .85f, 0xFFE5F9FF, false);
        row(graphics, false, waystones ? 257 : 290);
        if (waystones) {
            row(graphics, true, 326);
        }
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override public void method_25419() {
        field_22787.method_1507(this.parent);
    }

    @Override public void method_25432() {
        // Saving here writes the preferences whenever this screen is removed, whether it is closed
        // or replaced by another screen.
        MapPreferences.save();
        super.method_25432();
    }
}

/*
 * Holds the two map icon scales in memory, loaded once from norlario-map.json in the config
 * directory when the class is first used. Every value is kept within 0.5 to 2. The setters only
 * change memory, and save writes both values to the file.
 */
package com.norlario.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlario.community.CommunityFiles;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

public final class MapPreferences {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("norlario-map.json");
    private static float scale = 1f;
    private static float waystoneScale = 1f;

    static {
        load();
    }

    private static float bounded(double value) {
        // Clamps to 0.5–2, so 3.0 becomes 2.0, and maps NaN or infinity to 1.
        return Double.isFinite(value) ? (float) Math.clamp(value, .5, 2) : 1;
    }

    private static float read(JsonObject data, String key) {
        try {
            // A missing key, or one that isn't a number, falls back to 1 without affecting the
            // other key.
            return data.has(key) ? bounded(data.get(key).getAsDouble()) : 1;
        } catch (RuntimeException invalid) {
            return 1;
        }
    }

    private static void load() {
        try {
            JsonObject data = Files.isRegularFile(FILE)
                    ? JsonParser.parseString(Files.readString(FILE)).getAsJsonObject() : new JsonObject();
            scale = read(data, "pokemonIconScale");
            waystoneScale = read(data, "waystoneIconScale");
        } catch (Exception e) {
            // An unreadable file or JSON that isn't an object resets both scales to 1.
            waystoneScale = 1;
            scale = 1;
            LoggerFactory.getLogger("norlario").warn("Cannot read map preferences", e);
        }
    }

    static void reloadForCheck() {
        load();
    }

    public static float iconScale() {
        return scale;
    }

    public static float waystoneIconScale() {
        return waystoneScale;
    }

    public static void setIconScale(double value) {
        scale = bounded(value);
    }

    public static void setWaystoneIconScale(double value) {
        waystoneScale = bounded(value);
    }

    public static void save() {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("pokemonIconScale", scale);
            data.addProperty("waystoneIconScale", waystoneScale);
            CommunityFiles.atomic(FILE, data);
        } catch (Exception e) {
            LoggerFactory.getLogger("norlario").warn("Cannot save map preferences", e);
        }
    }
}

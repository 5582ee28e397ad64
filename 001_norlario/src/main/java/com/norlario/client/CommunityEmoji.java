/*
 * Builds an emoji catalogue by reflection from an optional mod detected at class load: categories
 * of codes, a code-to-object map, and the textures the mod uses as placeholders. Each accessor
 * calls load, which retries at most every two seconds and rebuilds only when a cheap signature of
 * the mod's tables changes. It also keeps up to 16 recently used codes per account, read from and
 * written to preferences/emojis.json through the CommunityClient worker.
 */
package com.norlario.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norlario.community.CommunityFiles;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.LoggerFactory;

public final class CommunityEmoji {
    public record Category(String name, List<String> codes) {}
    /**
     * Evaluated once, so a mod that is absent at startup is never looked for again.
     */
    private static final boolean AVAILABLE = FabricLoader.getInstance().isModLoaded("emojiful");
    private static volatile List<String> cached = List.of();
    private static List<Category> categories = List.of();
    private static Map<String, Object> entries = Map.of();
    private static Method textureMethod;
    /**
     * MIN_VALUE cannot match a real signature in practice, so the first successful read always
     * builds; retry is a nanoTime deadline.
     */
    private static long catalogueSignature = Long.MIN_VALUE, retry;
    private static Set<class_2960> placeholders = Set.of();
    private static volatile List<String> recent = List.of();
    private static String recentAccount = "";
    private static Path recentFile() {
        // An account that is null gives a folder named "null", because String.valueOf is used.
        return class_310.method_1551().field_1697.toPath().resolve("norlario/accounts").resolve(String.valueOf(CommunityClient.account)).resolve("preferences/emojis.json");
    }

    public static List<String> recent() { return recent; }
    public static void loadRecent() {
        String account = String.valueOf(CommunityClient.account);
        // Reloads only when the account changes, not on every call.
        if (account.equals(recentAccount)) return;
        recentAccount = account;
        // Cleared at once, so the previous account's emojis do not show while the file is read.
        recent = List.of();
        Path file = recentFile();
        CommunityClient.work(() -> {
            JsonObject q = CommunityFiles.read(file);
            List<String> loaded = new ArrayList<>();
            if (q.has("recent")) for (JsonElement value : q.getAsJsonArray("recent")) {
                String code = value.getAsString();
                // Keeps at most 16 distinct codes of 96 characters or fewer, in file order.
                if (code.length() <= 96 && !loaded.contains(code) && loaded.size() < 16) loaded.add(code);
            }
            class_310.method_1551().execute(() -> {
                // Dropped if the account changed during the read. Codes remembered meanwhile stay
                // first, and the file's entries fill the remaining slots.
                if (!account.equals(recentAccount)) return;
                List<String> merged = new ArrayList<>(recent);
                for (String code : loaded) if (!merged.contains(code) && merged.size() < 16) merged.add(code);
                recent = List.copyOf(merged);
            });
        });
    }
    public static void remember(String code) {
        List<String> updated = new ArrayList<>(recent);
        // Moves the code to the front: with [a, b, c], remembering b gives [b, a, c], and the list
        // is cut at 16.
        updated.remove(code);
        updated.addFirst(code);
        recent = List.copyOf(updated.subList(0, Math.min(16, updated.size())));
        // The immutable list is captured, so the worker writes exactly this state even if recent
        // changes again.
        List<String> saved = recent;
        Path file = recentFile();
        CommunityClient.work(() -> CommunityFiles.atomic(file, CommunityFiles.object("recent", saved)));
    }
    public static boolean available() { return AVAILABLE; }

    public static void load() {
        if (!AVAILABLE || System.nanoTime() < retry) return;
        // The deadline is set before the attempt, so failures are also limited to one try every
        // two seconds.
        retry = System.nanoTime() + 2_000_000_000L;
        try {
            Class<?> handler = Class.forName("com.hrznstudio.emojiful.ClientEmojiHandler");
            Class<?> emojiType = Class.forName("com.hrznstudio.emojiful.api.Emoji");
            @SuppressWarnings("unchecked") List<Object> source = (List<Object>) handler.getField("CATEGORIES").get(null);
            @SuppressWarnings("unchecked") Map<Object, List<Object[]>> sorted = (Map<Object, List<Object[]>>) handler.getField("SORTED_EMOJIS_FOR_SELECTION").get(null);
            if (source.isEmpty() || sorted == null) return;
            // Combines identity hashes and row counts, so replaced tables or a size change trigger
            // a rebuild, while an unchanged catalogue returns early.
            long signature = System.identityHashCode(sorted) + source.hashCode();
            for (Object value : sorted.values()) if (value instanceof List<?> rows) signature = signature * 31 + System.identityHashCode(rows) + rows.size();
            if (signature == catalogueSignature) return;
            List<Category> newCategories = new ArrayList<>();
            LinkedHashMap<String, Object> objects = new LinkedHashMap<>();
            Field stringsField = emojiType.getField("strings");
            // Iterates a copy of the category list; if the mod changes a table during the pass,
            // the ConcurrentModificationException is caught below.
            for (Object category : List.copyOf(source)) {
                LinkedHashSet<String> codes = new LinkedHashSet<>();
                // Each row is an array read through java.lang.reflect.Array, and null slots are
                // skipped.
                if (sorted.get(category) instanceof List<?> rows) for (Object row : rows) for (int i = 0; i < Array.getLength(row); i++) {
                    Object emoji = Array.get(row, i);
                    if (emoji == null) continue;
                    @SuppressWarnings("unchecked") List<String> aliases = (List<String>) stringsField.get(emoji);
                    if (!aliases.isEmpty()) {
                        // The first alias is the code; putIfAbsent keeps the first emoji seen when
                        // several share a code.
                        String code = aliases.getFirst().toString();
                        codes.add(code);
                        objects.putIfAbsent(code, emoji);
                    }
                }
                if (codes.isEmpty()) continue;
                newCategories.add(new Category(category.getClass().getMethod("name").invoke(category).toString(), List.copyOf(codes)));
            }
            // An empty build leaves the old catalogue and signature in place, so a later call
            // tries again.
            if (newCategories.isEmpty()) return;
            categories = List.copyOf(newCategories);
            entries = Map.copyOf(objects);
            cached = List.copyOf(objects.keySet());
            textureMethod = emojiType.getMethod("getResourceLocationForBinding");
            Set<class_2960> placeholderIds = new HashSet<>();
            for (String field : List.of("loading_texture", "noSignal_texture", "error_texture")) placeholderIds.add((class_2960) emojiType.getField(field).get(null));
            placeholders = Set.copyOf(placeholderIds);
            // Stored last, so a failure partway through leads to a full rebuild on a later call.
            catalogueSignature = signature;
        } catch (ReflectiveOperationException | ClassCastException | ConcurrentModificationException
                | LinkageError e) {
            LoggerFactory.getLogger("NorlaRio").debug("Optional emoji catalogue not ready", e);
        }
    }

    public static List<String> codes() { load(); return cached; }
    public static List<Category> categories() { load(); return categories; }
    public static String randomButton() {
        load();
        var random = ThreadLocalRandom.current();
        // A category is chosen uniformly first, then a code within it, so codes in small
        // categories come up more often; with no categories, any code is picked, and "" is
        // returned if there are none.
        List<String> choices = categories.isEmpty() ? cached : categories.get(random.nextInt(categories.size())).codes();
        return choices.isEmpty() ? "" : choices.get(random.nextInt(choices.size()));
    }

    /**
     * Null and the mod's placeholder textures count as not ready to draw.
     */
    public static boolean usable(class_2960 texture) { return texture != null && !placeholders.contains(texture); }

    public static class_2960 texture(String code) {
        Object emoji = entries.get(code);
        // Unknown codes and a catalogue that has not loaded give null, as do reflection failures
        // below.
        if (emoji == null || textureMethod == null) return null;
        try { return (class_2960) textureMethod.invoke(emoji); } catch (ReflectiveOperationException | ClassCastException | LinkageError e) { return null; }
    }
}

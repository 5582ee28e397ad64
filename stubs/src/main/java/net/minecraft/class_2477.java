// Stand-in for Minecraft's Language (intermediary class_2477): the active language's translations (key to text).
package net.minecraft;

import java.util.Map;

public class class_2477 {
    private static volatile class_2477 instance = new class_2477(Map.of());
    private final Map<String, String> translations;

    public class_2477(Map<String, String> translations) {
        this.translations = translations;
    }

    public static class_2477 method_10517() {
        return instance;
    }

    public static void method_10512(class_2477 language) {
        instance = language;
    }

    public String method_4679(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }
}

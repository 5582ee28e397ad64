// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named key with its pressed state.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDINGS = new HashMap<>();
    private final String translationKey;
    private final String category;
    private final class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.boundKey = type.method_1447(code);
        KEYS_BY_ID.put(translationKey, this);
        KEY_TO_BINDINGS.put(boundKey, this);
    }

    /** The binding registered under a translation key, or null. */
    public static class_304 byId(String translationKey) {
        return KEYS_BY_ID.get(translationKey);
    }

    /** A key went down: its binding counts one press. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) binding.timesPressed++;
    }

    /** This binding pressed by itself, whatever key it is bound to (the console names bindings, bound or not). */
    public void press() {
        timesPressed++;
        method_23481(true);
    }

    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) binding.method_23481(pressed);
    }

    public static void method_1437() {
        for (class_304 binding : KEYS_BY_ID.values()) binding.method_1425();
    }

    private void method_1425() {
        timesPressed = 0;
        method_23481(false);
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** The default key; nothing rebinds here, so it is also the bound key. */
    public class_3675.class_306 method_1429() {
        return boundKey;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1423() {
        return category;
    }

    public boolean method_1415() {
        return boundKey.equals(class_3675.field_16237);
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode == class_3675.field_16237.method_1444()
                ? boundKey.method_1442() == class_3675.class_307.field_1671 && boundKey.method_1444() == scanCode
                : boundKey.method_1442() == class_3675.class_307.field_1668 && boundKey.method_1444() == keyCode;
    }

    public boolean method_1433(int button) {
        return boundKey.method_1442() == class_3675.class_307.field_1672 && boundKey.method_1444() == button;
    }

    public class_2561 method_16007() {
        return boundKey.method_27445();
    }
}

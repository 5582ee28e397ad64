// Stand-in for Minecraft's InputUtil (intermediary class_3675): key identities (type + GLFW code) and their names.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    private class_3675() {
    }

    /** The key as the keyboard reports it: by key code, or by scan code when the key code is unknown. */
    public static class_306 method_15985(int keyCode, int scanCode) {
        return keyCode == -1 ? class_307.field_1671.method_1447(scanCode) : class_307.field_1668.method_1447(keyCode);
    }

    public static boolean method_15987(long window, int code) {
        // Returns false for window 0, a check the game does not make before calling glfwGetKey.
        return window != 0L && GLFW.glfwGetKey(window, code) == GLFW.GLFW_PRESS;
    }

    // Stand-in for InputUtil.Type (intermediary class_3675.class_307).
    public enum class_307 {
        field_1668("key.keyboard"),
        field_1671("scancode"),
        field_1672("key.mouse");

        private final String name;
        private final Map<Integer, class_306> keys = new HashMap<>();

        class_307(String name) {
            this.name = name;
        }

        public class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c, translationKey(c)));
        }

        private String translationKey(int code) {
            if (this == field_1672) return name + "." + (code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : String.valueOf(code + 1));
            // Only the codes below get names, and any other gives ".unknown". The game names many
            // more keys, such as the arrows and modifiers, and otherwise falls back to the type
            // name plus the code.
            if (this == field_1671 || code == -1) return name + ".unknown";
            if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z || code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9)
                return name + "." + Character.toLowerCase((char) code);
            if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) return name + ".f" + (code - GLFW.GLFW_KEY_F1 + 1);
            return name + "." + switch (code) {
                case GLFW.GLFW_KEY_SPACE -> "space";
                case GLFW.GLFW_KEY_ESCAPE -> "escape";
                case GLFW.GLFW_KEY_ENTER -> "enter";
                case GLFW.GLFW_KEY_TAB -> "tab";
                case GLFW.GLFW_KEY_EQUAL -> "equal";
                case GLFW.GLFW_KEY_MINUS -> "minus";
                default -> "unknown";
            };
        }
    }

    // Stand-in for InputUtil.Key (intermediary class_3675.class_306).
    public static final class class_306 {
        private final class_307 type;
        private final int code;
        private final String translationKey;

        class_306(class_307 type, int code, String translationKey) {
            this.type = type;
            this.code = code;
            this.translationKey = translationKey;
        }

        public class_307 method_1442() {
            return type;
        }

        public int method_1444() {
            return code;
        }

        public String method_1441() {
            return translationKey;
        }

        public class_2561 method_27445() {
            return class_2561.method_43471(translationKey);
        }

        @Override
        public String toString() {
            return translationKey;
        }
    }
}

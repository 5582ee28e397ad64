// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): a one-line editable text box with a cursor.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/**
 * Edits the string with a single cursor. Unlike the game's text field, it has no selection, no
 * text predicate and no horizontal scrolling.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int editableColor = 0xE0E0E0;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    private void insert(String typed) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (typed.length() > room) typed = typed.substring(0, room);
        text = text.substring(0, cursor) + typed + text.substring(cursor);
        cursor += typed.length();
        changed();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the text or the placeholder is recorded. The game also draws the box border,
        // background and cursor, and shows only the part of the text that fits the width.
        if (text.isEmpty() && !method_25370() && placeholder != null)
            context.method_51439(textRenderer, placeholder, method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xFF707070, true);
        else
            context.method_51433(textRenderer, text, method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xFF000000 | editableColor, true);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22764 || !method_25361(mouseX, mouseY)) return false;
        cursor = textRenderer.method_27523(text, (int) mouseX - method_46426() - 4).length();
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!field_22764 || !field_22763 || !method_25370() || chr < ' ' || chr == 127) return false;
        insert(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !field_22763 || !method_25370()) return false;
        // Modifiers are ignored, so the game's Ctrl+A, C, V and X, Shift selection and Ctrl word
        // jumps do nothing here.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(text.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }
}

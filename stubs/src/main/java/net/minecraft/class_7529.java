// Stand-in for Minecraft's EditBoxWidget (intermediary class_7529): a multi-line, word-wrapped, scrollable editable text box.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/**
 * A multi-line box whose state is the text, one cursor offset and a scroll offset; each edit
 * updates the text, then changed() notifies the listener and scrolls the cursor's line into view.
 * Unlike the game's box, it has no selection, clipboard, Up or Down keys, and draws no cursor.
 */
public class class_7529 extends class_339 {
    private final class_327 textRenderer;
    private final class_2561 placeholder;
    private final int wrapWidth;
    private String text = "";
    private int maxLength = Integer.MAX_VALUE;
    private int cursor;
    private double scrollY;
    private Consumer<String> changeListener = text -> {};

    public class_7529(class_327 textRenderer, int x, int y, int width, int height, class_2561 placeholder, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
        this.placeholder = placeholder;
        this.wrapWidth = width - 2 * method_44381();
    }

    public void method_44402(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_44401(Consumer<String> changeListener) {
        this.changeListener = changeListener;
    }

    public void method_44400(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    public String method_44405() {
        return text;
    }

    protected int method_44381() {
        return 4;
    }

    protected double method_44387() {
        return scrollY;
    }

    public int method_44391() {
        return 9 * lines().size();
    }

    /** Wrapped lines as [start, end) offsets into the text; newlines always break, words wrap at spaces. */
    private List<int[]> lines() {
        List<int[]> lines = new ArrayList<>();
        int start = 0;
        while (true) {
            int used = 0, end = start, space = -1;
            while (end < text.length() && text.charAt(end) != '\n') {
                int next = used + class_327.advance(text.charAt(end));
                if (next > wrapWidth && end > start) break;
                if (text.charAt(end) == ' ') space = end;
                used = next;
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && space >= start) end = space + 1;
            lines.add(new int[] {start, end});
            if (end >= text.length()) return lines;
            start = text.charAt(end) == '\n' ? end + 1 : end;
        }
    }

    private int lineOf(int offset, List<int[]> lines) {
        for (int i = lines.size() - 1; i > 0; i--) if (offset >= lines.get(i)[0]) return i;
        return 0;
    }

    private void changed() {
        changeListener.accept(text);
        int top = lineOf(cursor, lines()) * 9;
        if (top < scrollY) setScrollY(top);
        else if (top + 9 > scrollY + field_22759 - 2 * method_44381()) setScrollY(top + 9 - field_22759 + 2 * method_44381());
    }

    private void setScrollY(double scrollY) {
        this.scrollY = Math.clamp(scrollY, 0.0, Math.max(0, method_44391() + 4 - (field_22759 - 4)));
    }

    private void insert(String typed) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (typed.length() > room) typed = typed.substring(0, room);
        text = text.substring(0, cursor) + typed + text.substring(cursor);
        cursor += typed.length();
        changed();
    }

    private void moveCursor(double mouseX, double mouseY) {
        List<int[]> lines = lines();
        int[] line = lines.get(Math.clamp((int) Math.floor((mouseY - method_46427() - method_44381() + scrollY) / 9.0), 0, lines.size() - 1));
        String shown = text.substring(line[0], line[1]);
        cursor = line[0] + textRenderer.method_27523(shown, (int) (mouseX - method_46426() - method_44381())).length();
    }

    protected void method_44389(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426() + method_44381(), y = method_46427() + method_44381();
        if (text.isEmpty() && !method_25370()) {
            context.method_51439(textRenderer, placeholder, x, y, 0xCCE0E0E0, false);
            return;
        }
        for (int[] line : lines()) {
            context.method_51433(textRenderer, text.substring(line[0], line[1]).replace("\n", ""), x, y, 0xFFE0E0E0, false);
            y += 9;
        }
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_44379(method_46426() + 1, method_46427() + 1, method_46426() + field_22758 - 1, method_46427() + field_22759 - 1);
        context.method_51448().method_22903();
        context.method_51448().method_22904(0.0, -scrollY, 0.0);
        method_44389(context, mouseX, mouseY, delta);
        context.method_51448().method_22909();
        context.method_44380();
    }

    private boolean within(double mouseX, double mouseY) {
        return mouseX >= method_46426() && mouseX < method_46426() + field_22758 && mouseY >= method_46427() && mouseY < method_46427() + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22764 || !within(mouseX, mouseY) || button != 0) return false;
        moveCursor(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!field_22764 || !within(mouseX, mouseY) || button != 0) return false;
        moveCursor(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!field_22764) return false;
        setScrollY(scrollY - verticalAmount * 4.5);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Any char from space upward except DEL is typed, unlike the game, which also rejects the
        // section sign.
        if (!field_22764 || !method_25370() || chr < ' ' || chr == 127) return false;
        insert(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> insert("\n");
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
            case GLFW.GLFW_KEY_HOME -> cursor = lines().get(lineOf(cursor, lines()))[0];
            case GLFW.GLFW_KEY_END -> cursor = lines().get(lineOf(cursor, lines()))[1];
            default -> {
                return false;
            }
        }
        return true;
    }
}

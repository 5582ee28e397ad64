// Stand-in for Minecraft's Screen (intermediary class_437): a GUI screen with children that get init, tick, render and input.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    private List<class_5481> tooltip;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25395(null);
        method_25426();
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        method_37067();
        method_25395(null);
        method_25426();
    }

    protected void method_37067() {
        children.clear();
        drawables.clear();
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    public List<class_364> method_25396() {
        return children;
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** Renders the screen, then the tooltip it asked for during rendering. */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        tooltip = null;
        method_25394(context, mouseX, mouseY, delta);
        if (tooltip != null) context.method_51447(field_22793, tooltip, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Draws nothing in this stub; the game's screen background darkens the world behind it or
     * draws a background texture when there is no world.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_47415(class_2561 tooltip) {
        method_47414(field_22793.method_1728(tooltip, Math.max(field_22789 / 2 - 43, 170)));
    }

    public void method_47414(List<class_5481> tooltip) {
        this.tooltip = tooltip;
    }

    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    public void method_25395(class_364 focused) {
        if (this.focused != null) this.focused.method_25365(false);
        if (focused != null) focused.method_25365(true);
        this.focused = focused;
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return false;
    }

    public static boolean method_25442() {
        long window = class_310.method_1551().method_22683().method_4490();
        return class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(mouseX, mouseY, button);
        }
        for (class_364 child : children)
            if (child.method_25405(mouseX, mouseY)) return child.method_25406(mouseX, mouseY, button);
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : children)
            if (child.method_25405(mouseX, mouseY)) return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        // Apart from Escape, keys go straight to the focused child; unlike the game's screen, Tab
        // and the arrow keys do not move focus here.
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}

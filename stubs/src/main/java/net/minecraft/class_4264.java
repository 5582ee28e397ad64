// Stand-in for Minecraft's PressableWidget (intermediary class_4264): a widget pressed by a click or Enter/Space, drawing its message centred.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 renderer = class_310.method_1551().field_1772;
        // Draws only the centred message, white or grey when inactive; the game also draws the
        // button sprite behind it and scrolls text that is too long.
        context.method_27534(renderer, method_25369(), method_46426() + field_22758 / 2, method_46427() + (field_22759 - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            method_25354(class_310.method_1551().method_1483());
            method_25306();
            return true;
        }
        return false;
    }
}

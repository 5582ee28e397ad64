// Stand-in for Minecraft's DyeColor (intermediary class_1767): dye colours (those the code names) with their sign text colours.
package net.minecraft;

public enum class_1767 {
    field_7958(0xFF00FF), // MAGENTA
    field_7951(0x9AC0CD), // LIGHT_BLUE
    field_7961(0xBFFF00), // LIME
    field_7954(0xFF60A8), // PINK
    field_7957(0x8B4513); // BROWN

    private final int signColor;

    class_1767(int signColor) {
        this.signColor = signColor;
    }

    public int method_16357() {
        return signColor;
    }
}

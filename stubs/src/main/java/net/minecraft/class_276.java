// Stand-in for Minecraft's Framebuffer (intermediary class_276): the size of the image the game draws into.
package net.minecraft;

public class class_276 {
    public int field_1482;
    public int field_1481;
    /** Host only: the picture the game stand-in shows in this framebuffer (console {@code screenshot <png>}), or null. */
    public class_1011 picture;

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }
}

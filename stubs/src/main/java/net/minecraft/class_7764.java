// Stand-in for Minecraft's SpriteContents (intermediary class_7764): a sprite's id, size and original image (field_40539, read by reflection).
package net.minecraft;

public class class_7764 {
    private final class_2960 id;
    private final int width;
    private final int height;
    private final class_1011 field_40539;

    public class_7764(class_2960 id, class_1011 image) {
        this.id = id;
        this.width = image.method_4307();
        this.height = image.method_4323();
        this.field_40539 = image;
    }

    public int method_45807() {
        return width;
    }

    public int method_45815() {
        return height;
    }
}

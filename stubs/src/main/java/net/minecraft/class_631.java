// Stand-in for Minecraft's ClientChunkManager (intermediary class_631): the client world's loaded chunks; told when a light section changes.
package net.minecraft;

public class class_631 extends class_2802 {
    public class_631(boolean hasSkyLight) {
        super(hasSkyLight);
    }

    /** A section's light changed; the game would schedule its re-render. */
    public void method_12247(class_1944 type, class_4076 pos) {
    }
}

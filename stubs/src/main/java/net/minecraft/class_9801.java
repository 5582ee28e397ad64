// Stand-in for Minecraft's BuiltBuffer (intermediary class_9801): a finished mesh; nothing is kept (rendering is inert).
package net.minecraft;

public class class_9801 implements AutoCloseable {
    public class_9801(class_293.class_5596 drawMode, int vertexCount) {
    }

    @Override
    public void close() {
    }
}

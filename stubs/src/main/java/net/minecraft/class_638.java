// Stand-in for Minecraft's ClientWorld (intermediary class_638): the world as the client sees it.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_634 networkHandler;
    private final class_631 chunkManager;

    public class_638(class_634 networkHandler, class_5321<class_1937> key, class_2874 dimension, class_5455 registries, long biomeSeed) {
        super(true, key, dimension, registries, biomeSeed);
        this.networkHandler = networkHandler;
        this.chunkManager = new class_631(dimension.comp_642());
    }

    @Override
    public class_631 method_2935() {
        return chunkManager;
    }

    public Iterable<class_1297> method_18112() {
        return entities.values();
    }
}

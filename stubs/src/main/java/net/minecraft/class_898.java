// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): the renderer registered for each entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();

    public <E extends class_1297> void register(class_1299<E> type, class_897<? super E> renderer) {
        renderers.put(type, renderer);
    }

    /** The type's renderer, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        return (class_897<? super T>) renderers.get(entity.method_5864());
    }
}

// Stand-in for Balm's event bus: handlers by event class, each called, in the order they were added, with every event of
// that class fired.
package net.blay09.mods.balm.api.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BalmEvents {
    private final Map<Class<?>, List<Consumer<Object>>> handlers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> void onEvent(Class<T> type, Consumer<T> handler) {
        handlers.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) handler);
    }

    public void fireEvent(Object event) {
        for (Consumer<Object> handler : handlers.getOrDefault(event.getClass(), List.of())) handler.accept(event);
    }
}

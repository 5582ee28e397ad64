// Stand-in for Fabric API's Event: listeners kept per phase; invoker() calls them in phase order, then registration order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;

public final class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<class_2960> phases = new ArrayList<>(List.of(DEFAULT_PHASE));
    private final Map<class_2960, List<T>> listeners = new HashMap<>();
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        update();
    }

    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(class_2960 phase, T listener) {
        if (!phases.contains(phase)) phases.add(phase);
        listeners.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        update();
    }

    /** Puts phase first right before phase second. */
    public synchronized void addPhaseOrdering(class_2960 first, class_2960 second) {
        // Each call just moves first to sit right before second, so a later call can undo an
        // earlier ordering; Fabric API sorts all orderings together as a graph.
        phases.remove(first);
        if (!phases.contains(second)) phases.add(second);
        phases.add(phases.indexOf(second), first);
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() {
        List<T> ordered = new ArrayList<>();
        for (class_2960 phase : phases) ordered.addAll(listeners.getOrDefault(phase, List.of()));
        invoker = invokerFactory.apply(ordered.toArray((T[]) Array.newInstance(type, 0)));
    }
}

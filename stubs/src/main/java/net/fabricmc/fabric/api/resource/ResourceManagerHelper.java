// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of each resource type; the game stand-in calls
// reload when it loads that type's resources.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new ConcurrentHashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        listeners.add(listener);
    }

    /** Runs every listener's reload, in registration order. */
    public void reload(class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : listeners) {
            ((SimpleSynchronousResourceReloadListener) listener).method_14491(manager);
        }
    }
}

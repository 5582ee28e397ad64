/*
 * Calls the static no-argument register method of the named class by reflection, but only in a
 * Fabric development environment; any lookup or call failure becomes an IllegalStateException.
 */
package com.norlario;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

public final class DevelopmentHooks {
    private DevelopmentHooks() {
    }

    public static void register(String className) {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) {
            return;
        }
        try {
            Method method = Class.forName(className).getDeclaredMethod("register");
            method.setAccessible(true);
            method.invoke(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Development checks unavailable", exception);
        }
    }
}

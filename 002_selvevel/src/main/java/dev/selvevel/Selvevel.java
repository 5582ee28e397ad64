/*
 * Holds the mod id, an SLF4J logger named after it, an opt-in debug flag read once at class load,
 * and a helper that builds identifiers in the mod's namespace.
 */
package dev.selvevel;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Selvevel {
    public static final String MOD_ID = "selvevel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Opt-in diagnostics. */
    public static final boolean DEBUG = Boolean.getBoolean("selvevel.debug")
            || "1".equals(System.getenv("SELVEVEL_DEBUG"));

    private Selvevel() {
    }

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}

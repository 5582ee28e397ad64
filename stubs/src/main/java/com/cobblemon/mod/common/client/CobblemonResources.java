// Stand-in for Cobblemon's CobblemonResources: ids of Cobblemon's client resources (fonts).
package com.cobblemon.mod.common.client;

import net.minecraft.class_2960;

public final class CobblemonResources {
    public static final CobblemonResources INSTANCE = new CobblemonResources();

    private final class_2960 DEFAULT_LARGE = class_2960.method_60655("cobblemon", "default_large");

    private CobblemonResources() {}

    public class_2960 getDEFAULT_LARGE() {
        return DEFAULT_LARGE;
    }
}

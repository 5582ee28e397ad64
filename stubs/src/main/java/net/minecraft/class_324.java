// Stand-in for Minecraft's BlockColors (intermediary class_324): the tint providers registered per block; -1 (no tint) for others.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_324 {
    private final Map<class_2248, class_322> providers = new IdentityHashMap<>();

    public void method_1690(class_322 provider, class_2248... blocks) {
        for (class_2248 block : blocks) providers.put(block, provider);
    }

    public int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex) {
        class_322 provider = providers.get(state.method_26204());
        return provider == null ? -1 : provider.getColor(state, world, pos, tintIndex);
    }
}

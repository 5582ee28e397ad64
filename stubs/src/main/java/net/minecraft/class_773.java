// Stand-in for Minecraft's BlockModels (intermediary class_773): the baked model of every block state, the missing model otherwise.
package net.minecraft;

import java.util.Map;

public class class_773 {
    private final Map<class_2680, class_1087> models;
    private final class_1087 missing;

    public class_773(Map<class_2680, class_1087> models, class_1087 missing) {
        this.models = models;
        this.missing = missing;
    }

    public class_1087 method_3335(class_2680 state) {
        return models.getOrDefault(state, missing);
    }
}

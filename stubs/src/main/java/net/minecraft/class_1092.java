// Stand-in for Minecraft's BakedModelManager (intermediary class_1092): the result of one model load (block models and the missing model).
package net.minecraft;

public class class_1092 {
    private final class_773 blockModels;
    private final class_1087 missingModel;

    public class_1092(class_773 blockModels, class_1087 missingModel) {
        this.blockModels = blockModels;
        this.missingModel = missingModel;
    }

    public class_773 method_4743() {
        return blockModels;
    }

    public class_1087 method_4744() {
        return missingModel;
    }
}

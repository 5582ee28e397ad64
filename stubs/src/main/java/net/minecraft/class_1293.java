// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293): an active status effect on a living entity.
package net.minecraft;

public final class class_1293 {
    private final class_6880<class_1291> type;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> type, boolean showIcon) {
        this.type = type;
        this.showIcon = showIcon;
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    public boolean method_5592() {
        return showIcon;
    }
}

// Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with two hands, item use, status effects and a baby flag.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;

public class class_1309 extends class_1297 {
    private class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;
    private class_1799 activeItem = class_1799.field_8037;
    private int itemUseTimeLeft;
    private boolean baby;
    private final Collection<class_1293> effects = new ArrayList<>();

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    /** Counts down the item in use; it is finished when the time runs out. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (method_6115() && --itemUseTimeLeft <= 0) method_6021();
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack;
        else offHand = stack;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    /** Starts using the item in a hand, unless the hand is empty or an item is already in use. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        activeItem = stack;
        itemUseTimeLeft = stack.method_7935(this);
    }

    public boolean method_6115() {
        return !activeItem.method_7960();
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    public void method_6075() {
        method_6021();
    }

    public void method_6021() {
        activeItem = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    public boolean method_6109() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public Collection<class_1293> method_6026() {
        return effects;
    }
}

// Stand-in for Minecraft's StatusEffect (intermediary class_1291): a status effect type, beneficial or harmful.
package net.minecraft;

public class class_1291 {
    private final boolean beneficial;

    public class_1291(boolean beneficial) {
        this.beneficial = beneficial;
    }

    public boolean method_5573() {
        return beneficial;
    }
}

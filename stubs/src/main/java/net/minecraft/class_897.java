// Stand-in for Minecraft's EntityRenderer (intermediary class_897): renders one entity type; only its texture lookup is kept.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    public abstract class_2960 method_3931(T entity);
}

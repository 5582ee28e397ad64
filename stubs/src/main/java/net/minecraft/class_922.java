// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): renderer of a living entity type.
package net.minecraft;

public abstract class class_922<T extends class_1309, M> extends class_897<T> {
}

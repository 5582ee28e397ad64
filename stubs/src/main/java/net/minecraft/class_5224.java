// Stand-in for Minecraft's CharacterVisitor (intermediary class_5224): receives (index, style, code point); false stops the visit.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}

// Stand-in for Minecraft's UseAction (intermediary class_1839): the animation of an item in use.
package net.minecraft;

public enum class_1839 {
    field_8952, // NONE
    field_27079 // SPYGLASS
}

// Stand-in for Minecraft's GameMode (intermediary class_1934): the game modes.
package net.minecraft;

public enum class_1934 {
    field_9215, // SURVIVAL
    field_9219 // SPECTATOR
}

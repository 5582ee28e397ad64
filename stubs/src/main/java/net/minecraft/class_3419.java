// Stand-in for Minecraft's SoundCategory (intermediary class_3419): the sound volume categories.
package net.minecraft;

public enum class_3419 {
    field_15248 // PLAYERS
}

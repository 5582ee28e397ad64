// Stand-in for Minecraft's LightType (intermediary class_1944): block or sky light.
package net.minecraft;

public enum class_1944 {
    field_9284, // SKY
    field_9282 // BLOCK
}

// Stand-in for Minecraft's BlockRenderType (intermediary class_2464): how a block state is rendered.
package net.minecraft;

public enum class_2464 {
    field_11455, // INVISIBLE
    field_11458 // MODEL
}

// Stand-in for Minecraft's DimensionType (intermediary class_2874): sky light, ceiling and height of a dimension.
package net.minecraft;

public record class_2874(boolean comp_642, boolean comp_643, int comp_651, int comp_652, int comp_653) {
}

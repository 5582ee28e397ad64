// Stand-in for Minecraft's ItemConvertible (intermediary class_1935): anything that names an item.
package net.minecraft;

public interface class_1935 {
}

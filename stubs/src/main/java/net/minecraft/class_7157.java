// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): registry lookups for command arguments.
package net.minecraft;

public interface class_7157 {
}

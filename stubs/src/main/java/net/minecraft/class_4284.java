// Stand-in for Minecraft's DataFixTypes (intermediary class_4284): names the data fixer of saved data; nothing is fixed here.
package net.minecraft;

public enum class_4284 {
}

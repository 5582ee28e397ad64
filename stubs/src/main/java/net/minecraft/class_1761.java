// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative inventory tab.
package net.minecraft;

public class class_1761 {
}

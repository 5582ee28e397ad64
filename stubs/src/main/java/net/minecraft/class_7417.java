// Stand-in for Minecraft's TextContent (intermediary class_7417): what a text shows before its style and siblings.
package net.minecraft;

public interface class_7417 {
    /** The content as plain text (translations resolved). */
    String asString();
}

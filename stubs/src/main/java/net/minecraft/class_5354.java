// Stand-in for Minecraft's Angerable (intermediary class_5354): marks mobs that can get angry.
package net.minecraft;

public interface class_5354 {
}

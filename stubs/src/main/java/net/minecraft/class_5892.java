// Stand-in for Minecraft's DeathMessageS2CPacket (intermediary class_5892): tells a client that a player died.
package net.minecraft;

public record class_5892(int comp_2275, class_2561 comp_2276) {
}

// Stand-in for Minecraft's LightData (intermediary class_6606): the light arrays of a chunk update packet; the clients here compute their own light, so it carries none.
package net.minecraft;

public class class_6606 {
}

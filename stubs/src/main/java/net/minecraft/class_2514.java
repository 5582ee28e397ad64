// Stand-in for Minecraft's AbstractNbtNumber (intermediary class_2514): a numeric NBT value.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract long method_10699();

    public abstract double method_10697();

    public byte method_10698() {
        return (byte) method_10699();
    }
}

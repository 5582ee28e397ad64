// Stand-in for Minecraft's PlainTextContent (intermediary class_8828): literal text.
package net.minecraft;

public record class_8828(String comp_737) implements class_7417 {
    @Override
    public String asString() {
        return comp_737;
    }
}
